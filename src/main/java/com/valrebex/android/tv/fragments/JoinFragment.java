/*
 * Builds a top-anchored sign-up dialog with username, email and password fields, a Cancel and Join
 * button row, and a tappable terms line that opens a TermsFragment. Tapping Join registers this
 * fragment as a User-event listener on the Model singleton, shows the spinner, disables Join and
 * calls doRegister with the three field values. The listener is removed when either the change or
 * the failure callback arrives. Success dismisses the dialog, while failure re-enables Join and
 * shows the error message. onResume focuses the username field and asks for the soft keyboard each
 * time the dialog resumes.
 */
package com.valrebex.android.tv.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sileria.android.ReflectiveAction;
import com.sileria.android.Resource;
import com.sileria.android.Tools;
import com.sileria.util.Side;
import com.valrebex.android.model.Model;
import com.valrebex.android.model.Model.Event;
import com.valrebex.android.model.Model.ModelListener;
import com.valrebex.android.tv.Helper;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;

public class JoinFragment extends BaseDialogFragment implements ModelListener, OnClickListener {
    private   EditText         pass, email, user;
    private   ProgressBar      progress;
    private   Button           join;
    private   boolean          isJoining;
    /**
     * One TermsFragment instance is created with this dialog and shown again on every tap of the
     * terms line.
     */
    private   TermsFragment    termsFragment = new TermsFragment();

    public JoinFragment() {
        super(Side.TOP);
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b;

        TextView text = T.newText(R.string.join_vimeo);
        text.setTypeface(UIFactory.medium);
        T.setTextSize(text, UIFactory.textNormal);
        // Starts INVISIBLE so it keeps its slot in the header row; the result handlers switch it
        // to GONE, which removes that space.
        progress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.INVISIBLE);

        LinearLayout loading = new LinearLayout(ctx);
        loading.setGravity(Gravity.CENTER_VERTICAL|Gravity.FILL_HORIZONTAL);
        loading.setOrientation(LinearLayout.HORIZONTAL);
        loading.setPadding(UIFactory.gap, UIFactory.xtra, UIFactory.gap, 0);
        // Zero width with weight 1 lets the title take all the width the spinner does not use,
        // which pushes the spinner to the right edge.
        loading.addView(text, Tools.linearParam(0, LayoutParams.WRAP_CONTENT, 1));
        loading.addView(progress, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView terms = T.newText();
        // The string resource is parsed as HTML so its markup renders; the whole TextView is the
        // click target that opens the terms dialog through onClick.
        terms.setText(Html.fromHtml(Resource.getString(R.string.agree_to_terms)));
        terms.setTypeface(UIFactory.font);
        terms.setGravity(Gravity.CENTER);
        terms.setOnClickListener(this);

        user = T.newEdit();
        user.setHint(R.string.username);
        user.setTypeface(UIFactory.font);
        user.setGravity(Gravity.LEFT);
        // OR-ing the flag keeps whatever input class T.newEdit already set instead of replacing
        // it.
        user.setInputType(user.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // getInputExtras(true) creates the extras Bundle if the view has none; these keys are
        // handed to the input method and mark this as field 1 of the 3-field form.
        b = user.getInputExtras(true);
        if (b != null) {
            b.putString("type", "name");
            b.putString("label", getString(R.string.kbsample_field_name_label));
            b.putString("description", getString(R.string.kbsample_field_name_description));
            b.putString("hint", getString(R.string.kbsample_field_name_hint));
            b.putInt("fieldNumber", 1);
            b.putInt("fieldCount", 3);
        }

        email = T.newEdit();
        email.setHint(R.string.email_address);
        email.setGravity(Gravity.LEFT);
        email.setTypeface(UIFactory.font);
        email.setInputType(email.getInputType()
            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        b = email.getInputExtras(true);
        if (b != null) {
            b.putString("type", "email");
            b.putString("label", getString(R.string.kbsample_field_email_label));
            b.putString("description", getString(R.string.kbsample_field_email_description));
            b.putString("hint", getString(R.string.kbsample_field_email_hint));
            b.putInt("fieldNumber", 2);
            b.putInt("fieldCount", 3);
        }

        pass = T.newEdit();
        pass.setHint(R.string.password);
        pass.setGravity(Gravity.LEFT);
        pass.setTypeface(UIFactory.font);
        // The transformation masks the characters shown on screen, while the password input
        // variation tells the input method to treat the text as a password.
        pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pass.setInputType(pass.getInputType()
            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        b = pass.getInputExtras(true);
        if (b != null) {
            b.putString("label", getString(R.string.kbsample_field_password_label));
            b.putString("description", getString(R.string.kbsample_field_password_description));
            b.putString("hint", getString(R.string.kbsample_field_password_hint));
            b.putInt("fieldNumber", 3);
            b.putInt("fieldCount", 3);
        }

        // ReflectiveAction looks its handler up by name, so evNext must stay public and keep this
        // exact name, as must evCancel below.
        join = T.newButton(R.string.join, new ReflectiveAction<>(this, "evNext"));
        join.setTypeface(UIFactory.font);

        Button cancel = T.newButton(R.string.cancel, new ReflectiveAction<>(this, "evCancel"));
        cancel.setTypeface(UIFactory.font);

        // Both buttons get equal halves of the row; each has a UIFactory.less margin on its inner
        // side only, so the gap between them is twice that value.
        LayoutParams bp = Tools.linearParam(0, LayoutParams.WRAP_CONTENT, 1);
        bp.setMargins(0, 0, UIFactory.less, 0);
        LayoutParams bps = Tools.linearParam(0, LayoutParams.WRAP_CONTENT, 1);
        bps.setMargins(UIFactory.less, 0, 0, 0);
        LinearLayout buttons = new LinearLayout(ctx);
        buttons.addView(cancel, bp);
        buttons.addView(join, bps);

        // Shared by every row: the width is 55% of T.width(), e.g. 1920 gives (int)1056.0 = 1056,
        // with UIFactory.more margins on the left, top and right.
        LayoutParams lp = Tools.linearParam((int)(T.width() * 0.55), LayoutParams.WRAP_CONTENT);
        lp.setMargins(UIFactory.more, UIFactory.more, UIFactory.more, 0);

        // The base view must be a LinearLayout or this cast throws; the rows below are stacked top
        // to bottom in the order they are added.
        LinearLayout layout = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(UIFactory.gap, UIFactory.gap, UIFactory.gap, UIFactory.xpad);
        layout.addView(loading, lp);
        layout.addView(user, lp);
        layout.addView(email, lp);
        layout.addView(pass, lp);
        layout.addView(buttons, lp);
        layout.addView(terms, lp);

        return layout;
    }

    @Override
    protected void initDialogLayout(Dialog dialog) {
        // Writes the animation style straight into the window's existing attributes before the
        // base class finishes setting up the dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideAnimationDialog;
        super.initDialogLayout(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        user.requestFocus();
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so that the soft keyboard opens for the username field.
        imm.showSoftInput(user, 0);
        UIFactory.setKeyboardFocus(user);
    }

    public void evCancel() {
        dismiss();
    }

    public void evNext() {
        Model model = Model.getInstance();
        // The listener is added before doRegister runs, so a result delivered during the call
        // still reaches this fragment; Join stays disabled until a result arrives, so each attempt
        // adds one registration.
        model.addListener(this, Event.User);
        String email = this.email.getText().toString();
        String pass = this.pass.getText().toString();
        String user = this.user.getText().toString();
        isJoining = true;
        progress.setVisibility(View.VISIBLE);
        join.setEnabled(false);
        model.doRegister(email, pass, user);
    }

    /* *****************************************************************
     * Model Events
     * ****************************************************************/

    @Override
    public void onModelChanged(Model model, Event event, Object param) {
        switch (event) {
            case User:
                // Any User event ends the attempt, whatever param carries; removing the listener
                // here keeps it registered only while a registration is pending.
                model.removeListener(this, Event.User);
                isJoining = false;
                progress.setVisibility(View.GONE);
                join.setEnabled(true);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onModelFailure(Model model, Event event, Throwable error) {
        // The event is not checked: any failure delivered here ends the attempt, re-enables Join
        // and leaves the dialog open with the error message.
        model.removeListener(this, Event.User);
        isJoining = false;
        progress.setVisibility(View.GONE);
        join.setEnabled(true);
        ctx.showUserMessage(error.getMessage());
    }

    @Override
    public void onClick(View v) {
        // Only the terms TextView registers this listener, so every click here opens the shared
        // terms dialog under the Helper.DIALOG tag.
        termsFragment.show(getFragmentManager(), Helper.DIALOG);
    }

}
