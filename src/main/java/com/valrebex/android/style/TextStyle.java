package com.valrebex.android.style;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text appearance (a style resource) with its gravity, applied to text views.
 */
public abstract class TextStyle {

    protected final Context ctx;

    public TextStyle(Context ctx) {
        this.ctx = ctx;
    }

    /** The text appearance style resource. */
    protected abstract int appearance();

    public int gravity() {
        return Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }

    public void applyTo(TextView view) {
        view.setTextAppearance(ctx, appearance());
        view.setGravity(gravity());
    }
}
