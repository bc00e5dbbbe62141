/*
 * Builds a login dialog with email and password fields and a Cancel and Login button row. The
 * fragment listens for Model User events only while it is resumed, and the loggingIn flag makes
 * both callbacks act only during an attempt that this dialog started. evLogin requires both fields
 * to be non-empty before it shows the spinner, disables Login and calls doLogin. A User event then
 * dismisses the dialog, while a failure shows the error and re-enables Login. onResume also
 * focuses the email field and opens the soft keyboard.
 */
package com.valrebex.android.tv.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sileria.android.ReflectiveAction;
import com.sileria.android.Tools;
import com.sileria.util.Utils;
import com.valrebex.android.model.Model;
import com.valrebex.android.model.Model.Event;
import com.valrebex.android.model.Model.ModelListener;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;

public class LoginFragment extends BaseDialogFragment implements ModelListener {
    private EditText pass, email;
    /**
     * True from a submitted doLogin until its success or failure callback; it gates both model
     * callbacks.
     */
    private boolean  loggingIn;
    private Button   login;
    private ProgressBar        progress;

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

        TextView text = T.newText(R.string.login);
        text.setTypeface(UIFactory.medium);
        T.setTextSize(text, UIFactory.textNormal);

        // INVISIBLE keeps the spinner's slot in the header row; the callbacks set GONE, which
        // removes that slot.
        progress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.INVISIBLE);

        LinearLayout loading = new LinearLayout(ctx);
        loading.setGravity(Gravity.CENTER_VERTICAL|Gravity.FILL_HORIZONTAL);
        loading.setOrientation(LinearLayout.HORIZONTAL);
        loading.setPadding(UIFactory.gap, UIFactory.xtra, UIFactory.gap, 0);
        loading.addView(text, Tools.linearParam(0, LayoutParams.WRAP_CONTENT, 1));
        loading.addView(progress, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        email = T.newEditLine();
        // Only the email field gets the bg_edit background, although both fields come from
        // T.newEditLine.
        email.setBackgroundResource(R.drawable.bg_edit);
        email.setGravity(Gravity.LEFT);
        email.setHint(R.string.email_address);
        email.setTypeface(UIFactory.font);
        email.setInputType(email.getInputType()
            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Extras for the input method: this is field 1 of a 2-field form, and the password block
        // below marks field 2.
        b = email.getInputExtras(true);
        if (b != null) {
            b.putString("type", "email");
            b.putString("label", getString(R.string.kbsample_field_email_label));
            b.putString("description", getString(R.string.kbsample_field_email_description));
            b.putString("hint", getString(R.string.kbsample_field_email_hint));
            b.putInt("fieldNumber", 1);
            b.putInt("fieldCount", 2);
        }

        pass = T.newEditLine();
        pass.setHint(R.string.password);
        pass.setGravity(Gravity.LEFT);
        pass.setTypeface(UIFactory.font);
        // Masks the typed characters on screen; the password variation set below informs the input
        // method.
        pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pass.setInputType(pass.getInputType()
            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        b = pass.getInputExtras(true);
        if (b != null) {
            b.putString("label", getString(R.string.kbsample_field_password_label));
            b.putString("description", getString(R.string.kbsample_field_password_description));
            b.putString("hint", getString(R.string.kbsample_field_password_hint));
            b.putInt("fieldNumber", 2);
            b.putInt("fieldCount", 2);
        }

        // Handlers are found by method name, so evLogin and evCancel must stay public and keep
        // these names.
        login = T.newButton(R.string.login, new ReflectiveAction<>(this, "evLogin"));
        login.setTypeface(UIFactory.font);

        Button cancel = T.newButton(R.string.cancel, new ReflectiveAction<>(this, "evCancel"));
        cancel.setTypeface(UIFactory.font);

        LayoutParams bp = Tools.linearParam(0, LayoutParams.WRAP_CONTENT, 1);
        bp.setMargins(0, 0, UIFactory.less, 0);
        LayoutParams bps = Tools.linearParam(0, LayoutParams.WRAP_CONTENT, 1);
        bps.setMargins(UIFactory.less, 0, 0, 0);
        LinearLayout buttonPanel = new LinearLayout(ctx);
        buttonPanel.addView(cancel, bp);
        buttonPanel.addView(login, bps);

        // Every row is 55% of T.width() wide, e.g. 1280 gives 704, with UIFactory.more margins on
        // the left, top and right.
        LayoutParams lp = Tools.linearParam((int)(T.width() * 0.55), LayoutParams.WRAP_CONTENT);
        lp.setMargins(UIFactory.more, UIFactory.more, UIFactory.more, 0);

        LinearLayout layout = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        layout.setPadding(UIFactory.gap, UIFactory.gap, UIFactory.gap, UIFactory.xpad);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(loading, lp);
        layout.addView(email, lp);
        layout.addView(pass, lp);
        layout.addView(buttonPanel, lp);

        return layout;
    }

    @Override
    protected void initDialogLayout(Dialog dialog) {
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideAnimationDialog;
        super.initDialogLayout(dialog);
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the listener is active only while the dialog
        // is resumed; a result that arrives while it is paused is not seen by this fragment.
        Model.getInstance().addListener(this, Event.User);
        email.requestFocus();
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(email, 0);
        UIFactory.setKeyboardFocus(email);
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onPause()
     */
    @Override
    public void onPause() {
        Model.getInstance().removeListener(this, Event.User);
        super.onPause();
    }

    public void evCancel() {
        dismiss();
    }

    public void evLogin() {
        String email = Utils.defaultIfEmpty(this.email.getText().toString(), "");
        String pass = Utils.defaultIfEmpty(this.pass.getText().toString(), "");

        // Both fields must be non-empty according to Utils.isEmpty. For example, a filled email
        // with a blank password takes the else branch, and no request is sent.
        if (!Utils.isEmpty(email) && !Utils.isEmpty(pass)) {
            loggingIn = true;
            progress.setVisibility(View.VISIBLE);
            login.setEnabled(false);
            Model.getInstance().doLogin(email, pass);
        } else {
            ctx.showUserMessage(R.string.msg_userpass_empty);
            // Login was never disabled on this path; this call keeps it enabled so the user can
            // retry.
            login.setEnabled(true);
        }
    }

    /* *****************************************************************
     * Model Events
     * ****************************************************************/

    @Override
    public void onModelChanged(Model context, Event event, Object data) {
        switch (event) {
            case User:
                // Model.doLogin() completed successfully.. so dismiss dialog
                if (loggingIn) {
                    login.setEnabled(true);
                    // The view fields are still reachable after dismiss, so the flag and spinner
                    // are reset afterwards.
                    dismiss();
                    loggingIn = false;
                    progress.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onModelFailure(Model context, Event event, Throwable error) {
        // Failures are also ignored unless this dialog has a login in progress; the dialog stays
        // open so the user can correct the fields.
        if (loggingIn) {
            ctx.showUserMessage(error.getMessage());
            login.setEnabled(true);
            loggingIn = false;
            progress.setVisibility(View.GONE);
        }
    }

}
