// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message, shown while content loads.
 */
public class LoadingPanel extends LinearLayout {

    private final ProgressBar progress;
    private final TextView message;

    /**
     * @param style the ProgressBar style attribute, 0 for the default spinner
     */
    public LoadingPanel(Context ctx, int style) {
        super(ctx);
        setGravity(Gravity.CENTER);
        progress = style == 0 ? new ProgressBar(ctx) : new ProgressBar(ctx, null, style);
        message = new TextView(ctx);
        addView(progress);
        addView(message);
    }

    public void showProgress(String text) {
        message.setText(text);
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
        message.setText(null);
    }
}
