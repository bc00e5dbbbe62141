/*
 * Shows a centered menu with a login-or-logout button, Quit and Cancel. The first button's label
 * and handler are chosen once, when the view is built, from Model.isLoggedIn. While resumed, the
 * fragment listens for User events. It closes itself when such an event arrives and the model
 * reports no logged-in user, which is how a logout started here ends the menu.
 */
package com.valrebex.android.tv.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.sileria.android.ReflectiveAction;
import com.sileria.android.Tools;
import com.sileria.util.Side;
import com.valrebex.android.model.Model;
import com.valrebex.android.model.Model.Event;
import com.valrebex.android.model.Model.ModelListener;
import com.valrebex.android.tv.Helper;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;

public class MenuFragment extends BaseDialogFragment implements ModelListener {
    /**
     * The Model singleton is captured when the fragment is constructed and is used for the button
     * choice and for logout.
     */
    private final Model         model  = Model.getInstance();
    private Button              btn;

    public MenuFragment() {
        super(Side.CENTER);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logged in gives the logout label with evLogout, otherwise the login label with evLogin;
        // the button is not rebuilt if the state changes while the menu is open.
        int sid = model.isLoggedIn() ? R.string.logout : R.string.login;
        ReflectiveAction<MenuFragment> action = model.isLoggedIn()
                ? new ReflectiveAction<MenuFragment>(this, "evLogout")
                : new ReflectiveAction<MenuFragment>(this, "evLogin");
        btn = T.newButton(sid, action);
        btn.setTypeface(UIFactory.font);

        Button quit = T.newButton(R.string.quit, new ReflectiveAction<>(this, "evQuit"));
        quit.setTypeface(UIFactory.font);

        Button cancel = T.newButton(R.string.cancel, new ReflectiveAction<>(this, "evCancel"));
        cancel.setTypeface(UIFactory.font);

        // All three buttons share this fixed width from T.px(250) and a UIFactory.gap bottom
        // margin.
        LayoutParams lp = Tools.linearParam(T.px(250), LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, UIFactory.gap);

        LinearLayout layout = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        layout.setPadding(UIFactory.xpad, UIFactory.xpad, UIFactory.xpad, UIFactory.more);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(btn, lp);
        layout.addView(quit, lp);
        layout.addView(cancel, lp);
        return layout;
    }

    @Override
    protected void initDialogLayout(Dialog dialog) {
        dialog.getWindow().getAttributes().windowAnimations = R.style.ZoomAnimationDialog;
        super.initDialogLayout(dialog);
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        Model.getInstance().addListener(this, Event.User);
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onPause()
     */
    @Override
    public void onPause() {
        Model.getInstance().removeListener(this, Event.User);
        super.onPause();
    }

    public void evLogin() {
        // The menu closes first, then a fresh LoginFragment is shown under the Helper.DIALOG tag.
        dismiss();
        LoginFragment frag = new LoginFragment();
        frag.show(ctx.getFragmentManager(), Helper.DIALOG);
    }

    public void evLogout() {
        // There is no dismiss here: the menu closes in onModelChanged once the model reports the
        // logged-out state.
        model.doLogout();
    }

    public void evQuit() {
        dismiss();
        // Quits without the confirmation step that QuitFragment shows.
        getActivity().finish();
    }

    public void evCancel() {
        dismiss();
    }

    /* *****************************************************************
     * Model Events
     * ****************************************************************/

    @Override
    public void onModelChanged(Model model, Event event, Object data) {
        switch (event) {
            case User:
                // For example, after evLogout succeeds, isLoggedIn is false and the menu
                // dismisses; a User event that leaves a user logged in keeps the menu open.
                if (!model.isLoggedIn())
                    dismiss();
                break;
        }
    }

    @Override
    public void onModelFailure(Model context, Event event, Throwable error) {
    }

}
