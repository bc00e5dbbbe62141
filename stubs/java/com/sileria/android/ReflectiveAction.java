// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android;

import android.view.View;

import com.sileria.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * A Runnable and click listener that calls a public no-argument method, by name, on its target.
 */
public class ReflectiveAction<T> implements Runnable, View.OnClickListener {

    private final T target;
    private final String methodName;

    public ReflectiveAction(T target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    @Override
    public void run() {
        try {
            target.getClass().getMethod(methodName).invoke(target);
        }
        catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            Log.e("Action " + methodName + " failed", e.getCause());
        }
        catch (ReflectiveOperationException e) {
            Log.e("No public action " + methodName + " on " + target.getClass().getName(), e);
        }
    }

    @Override
    public void onClick(View v) {
        run();
    }
}
