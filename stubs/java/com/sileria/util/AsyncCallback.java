// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.util;

/**
 * Receives the outcome of a background task on the UI thread.
 */
public interface AsyncCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable cause);
}
