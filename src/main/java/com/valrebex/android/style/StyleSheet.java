/*
 * Hands out text styles bound to the given context; TextStyles is an inner class, so its styles
 * share that context.
 */
package com.valrebex.android.style;

import android.content.Context;

import com.valrebex.android.lib.R;

/**
 * The library's text styles.
 */
public class StyleSheet {

    private final Context ctx;

    public StyleSheet(Context ctx) {
        this.ctx = ctx;
    }

    public TextStyles textStyles() {
        return new TextStyles();
    }

    public class TextStyles {

        /** The label over a progress bar. */
        public TextStyle progressBar() {
            // Each call makes a new style using the progress_bar_text appearance.
            return new TextStyle(ctx) {
                @Override
                protected int appearance() {
                    return R.style.progress_bar_text;
                }
            };
        }
    }
}
