// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.event;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Calls its action once, on the UI thread, after the views that asked for it have been quiet for the delay.
 */
public abstract class AbstractDelayedCallback {

    protected ActionListener action;
    protected Set<View> viewset = new HashSet<View>();

    private final int delay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            viewset.clear();
            if (action != null)
                action.onAction();
        }
    };

    protected AbstractDelayedCallback(ActionListener action, int delayMillis) {
        this.action = action;
        this.delay = delayMillis;
    }

    /** Starts, or restarts, the timer for the source view. */
    protected void updateTimer(View source) {
        viewset.add(source);
        handler.removeCallbacks(fire);
        handler.postDelayed(fire, delay);
    }
}
