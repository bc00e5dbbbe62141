// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.util;

import android.os.AsyncTask;

import com.sileria.util.AsyncCallback;
import com.sileria.util.Log;

/**
 * An AsyncTask whose work may throw; the result or the error goes to the callback on the UI thread.
 */
public abstract class AbstractTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final AsyncCallback<Result> callback;
    private Throwable error;

    protected AbstractTask() {
        this(null);
    }

    protected AbstractTask(AsyncCallback<Result> callback) {
        this.callback = callback;
    }

    protected abstract Result doTask(Params... params) throws Exception;

    @Override
    protected Result doInBackground(Params... params) {
        try {
            return doTask(params);
        }
        catch (Throwable e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback == null) {
            if (error != null)
                Log.e(getClass().getName() + " failed", error);
        }
        else if (error != null)
            callback.onFailure(error);
        else
            callback.onSuccess(result);
    }
}
