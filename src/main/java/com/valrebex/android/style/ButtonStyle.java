/*
 * An abstract TextStyle for buttons whose only change is to center content through gravity.
 */
package com.valrebex.android.style;

import android.view.Gravity;

import com.valrebex.android.base.BaseActivity;

public abstract class ButtonStyle extends TextStyle {
    public ButtonStyle(BaseActivity activity) {
        super(activity);
    }
    
    @Override
    public int gravity() {
        return Gravity.CENTER;
    }
}
