/*
 * Shows an ActionItem as a label box of the standard tile size, with centred text on a translucent
 * background. bind puts the action's name on the label, and a click opens the Log In or Join
 * dialog on the hosting activity.
 */
package com.valrebex.android.tv.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.valrebex.android.tv.Helper;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.android.tv.adapters.ActionItem;
import com.valrebex.android.tv.fragments.JoinFragment;
import com.valrebex.android.tv.fragments.LoginFragment;
import com.valrebex.api.model.VimeoItem;

/**
 * A tile of an action, such as Log In or Join; a click shows its dialog.
 */
public class ActionItemView extends AbstractItemView {

    private final TextView label;

    public ActionItemView(Context ctx) {
        super(ctx);
        label = new TextView(ctx);
        label.setGravity(Gravity.CENTER);
        label.setTypeface(UIFactory.medium);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIFactory.textBig);
        label.setTextColor(UIFactory.fg);
        label.setBackgroundColor(UIFactory.translucent);
        addView(label, new LayoutParams(UIFactory.boxWidth, UIFactory.boxHeight));
    }

    @Override
    protected void bind(VimeoItem item) {
        // Only ActionItems may be bound here; any other item fails this cast.
        label.setText(((ActionItem) item).getAction().NAME);
    }

    @Override
    protected String summary(VimeoItem item) {
        // Action tiles have no summary.
        return null;
    }

    @Override
    public boolean onItemClick() {
        // The view must be created with an Activity as its context, since the dialogs need its
        // fragment manager.
        Activity activity = (Activity) getContext();
        switch (((ActionItem) getItem()).getAction()) {
            case LOGIN:
                new LoginFragment().show(activity.getFragmentManager(), Helper.DIALOG);
                return true;
            case JOIN:
                new JoinFragment().show(activity.getFragmentManager(), Helper.DIALOG);
                return true;
            default:
                // Any other action leaves the click unhandled.
                return false;
        }
    }
}
