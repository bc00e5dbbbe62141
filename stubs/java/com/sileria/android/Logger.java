// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android;

import com.sileria.util.Log;

/**
 * Sends the toolkit's log to Android's log.
 */
public class Logger extends Log {

    private static final String TAG = "Sileria";

    public Logger() {
    }

    @Override
    protected void error(String message, Throwable error) {
        android.util.Log.e(TAG, message, error);
    }
}
