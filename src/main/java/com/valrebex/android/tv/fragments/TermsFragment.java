/*
 * Shows the terms page in a centered dialog. A WebView loads the URL from the terms_url string,
 * sized as fractions of T.width() and T.height(), with an OK button below that dismisses the
 * dialog. The fragment is also the WebView's key listener. It drops D-pad up and down presses that
 * arrive too soon after the last accepted one, which slows remote-control scrolling.
 */
package com.valrebex.android.tv.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sileria.android.ReflectiveAction;
import com.sileria.android.Resource;
import com.sileria.android.Tools;
import com.sileria.util.Side;
import com.valrebex.android.tv.Helper;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;

public class TermsFragment extends BaseDialogFragment implements View.OnKeyListener {
    private WebView     webView;
    /**
     * Event time of the last D-pad up or down press that was let through; it starts at 0, so the
     * first press passes.
     */
    private long        lastMove;

    public TermsFragment() {
        super(Side.CENTER);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(ctx);
        webView.loadUrl(Resource.getString(R.string.terms_url));
        // A fixed mobile-browser user-agent string is sent with the page requests.
        webView.getSettings().setUserAgentString(
            "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/BuildID) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36"
            );
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setOnKeyListener(this);

        Button ok = T.newButton(R.string.ok, new ReflectiveAction<>(this, "evOk"));
        ok.setTypeface(UIFactory.font);

        LinearLayout btns = new LinearLayout(ctx);
        btns.setGravity(Gravity.CENTER);
        // The OK button has the fixed width T.px(250) and is centered in its row.
        btns.addView(ok, T.px(250), LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams lp = Tools.linearParam(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, UIFactory.xpad, 0, 0);

        LinearLayout layout = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        layout.setGravity(Gravity.FILL_HORIZONTAL);
        layout.setPadding(UIFactory.xpad, UIFactory.xpad, UIFactory.xpad, UIFactory.more);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Width and height are the UIFactory fractions multiplied by T.width() and T.height(),
        // truncated to int.
        layout.addView(webView, (int)(T.width() * UIFactory.termsWidth), (int)(T.height() * UIFactory.termsHeight));
        layout.addView(btns, lp);

        return layout;
    }

    @Override
    protected void initDialogLayout(Dialog dialog) {
        dialog.getWindow().getAttributes().windowAnimations = R.style.ZoomAnimationDialog;
        super.initDialogLayout(dialog);
        // Called after the base setup, so this background replaces any window background that step
        // applied.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_terms);
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    public void evLogin() {
        dismiss();
        LoginFragment frag = new LoginFragment();
        frag.show(ctx.getFragmentManager(), Helper.DIALOG);
    }

    public void evOk() {
        dismiss();
    }

    // Throttles D-pad scrolling: key events arriving within 150 ms of the last move are consumed.
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // For example, with lastMove at 1000, a press at 1100 gives 100 < 150 and is
                // consumed without moving lastMove; a press at 1160 gives 160, passes and sets
                // lastMove to 1160.
                if (event.getEventTime() - lastMove < 150)
                    return true;
                lastMove = event.getEventTime();
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getEventTime() - lastMove < 150)
                    return true;
                lastMove = event.getEventTime();
                break;

        }
        // Returning false leaves the key to the WebView, which scrolls or moves focus.
        return false;
    }

    public class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

}
