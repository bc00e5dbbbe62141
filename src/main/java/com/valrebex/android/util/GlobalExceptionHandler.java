package com.valrebex.android.util;

import android.os.Looper;

import com.valrebex.api.support.Log;
import com.valrebex.api.support.VimeoError;

/**
 * Catch any exceptions that are not caught anywhere else
 *
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public GlobalExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public void uncaughtException(Thread t, Throwable e) {
        // The root cause is logged and shown instead of its wrappers.
        e = VimeoError.getRootCause(e);
        Log.error("uncaught exception", e);
        // the UI thread's own exception ends its looper: the dialog could never show there
        boolean handled = t != Looper.getMainLooper().getThread() && ErrorMessage.showInCurrentActivity(e);

        if (!handled) {
            // This is the fallback for the main thread, or when there is no current activity to
            // show a dialog; defaultHandler must be non-null.
            defaultHandler.uncaughtException(t, e);
        }
    }
}
