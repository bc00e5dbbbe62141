/*
 * Asks the user to confirm quitting in a centered dialog, with a message above a row holding Quit
 * and Cancel. Quit dismisses the dialog and finishes the host activity, while Cancel only
 * dismisses it.
 */
package com.valrebex.android.tv.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sileria.android.ReflectiveAction;
import com.sileria.android.Tools;
import com.sileria.util.Side;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;

public class QuitFragment extends BaseDialogFragment {

    public QuitFragment() {
        super(Side.CENTER);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView msg = T.newText(R.string.msg_quit);
        msg.setTextColor(UIFactory.fg);
        msg.setTypeface(UIFactory.font);
        msg.setPadding(UIFactory.more, UIFactory.xtra, UIFactory.more, UIFactory.xpad);
        msg.setGravity(Gravity.CENTER);
        T.setTextSize(msg, UIFactory.textLarge);

        Button quit = T.newButton(R.string.quit, new ReflectiveAction<>(this, "evQuit"));
        quit.setTypeface(UIFactory.font);

        Button cancel = T.newButton(R.string.cancel, new ReflectiveAction<>(this, "evCancel"));
        cancel.setTypeface(UIFactory.font);

        LayoutParams lp;
        // Each button is T.px(125) wide, fills the row height and has UIFactory.gap margins on
        // both sides.
        lp = Tools.linearParam(T.px(125), LayoutParams.MATCH_PARENT);
        lp.setMargins(UIFactory.gap, 0, UIFactory.gap, 0);

        // The base onCreateView is called twice and each result is used as a separate container,
        // so it must return a new LinearLayout on every call; its padding is then overwritten
        // here.
        LinearLayout btns = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        btns.setPadding(UIFactory.xpad, UIFactory.xpad, UIFactory.xpad, UIFactory.more);
        btns.setOrientation(LinearLayout.HORIZONTAL);
        btns.addView(quit, lp);
        btns.addView(cancel, lp);

        LinearLayout layout = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        layout.setPadding(UIFactory.xpad, UIFactory.xpad, UIFactory.xpad, UIFactory.more);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The message and the button row both span the dialog width, and the message centers its
        // text within it.
        layout.addView(msg, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(btns, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return layout;
    }

    @Override
    protected void initDialogLayout(Dialog dialog) {
        dialog.getWindow().getAttributes().windowAnimations = R.style.ZoomAnimationDialog;
        super.initDialogLayout(dialog);
    }

    public void evQuit() {
        // The dialog is dismissed first, then the host activity returned by getActivity is
        // finished.
        dismiss();
        getActivity().finish();
    }

    public void evCancel() {
        dismiss();
    }

}
