/*
 * Builds a scrolling home screen over a shared watermark: a header, then a flipper that swaps a
 * login/join panel for the user's feed, then rows for staff picks and two featured lists. The
 * activity registers as a listener on the Model singleton before asking it to load featured,
 * second featured and staff-pick data. Each model event routes the matching list into its adapter.
 * A User event loads the feed when logged in and refreshes the header, which is also refreshed on
 * every resume. The listener is removed in onDestroy.
 */
package com.valrebex.android.tv.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sileria.android.ReflectiveAction;
import com.sileria.android.Resource;
import com.sileria.android.Tools;
import com.sileria.android.anim.FlipAnimation;
import com.sileria.android.view.HorzListView;
import com.sileria.android.view.LoadingPanel;
import com.sileria.util.Orientation;
import com.valrebex.android.Basekit;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.model.AppSettings;
import com.valrebex.android.model.Model;
import com.valrebex.android.tv.Helper;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.android.tv.adapters.ChannelAdapter;
import com.valrebex.android.tv.adapters.VideoAdapter;
import com.valrebex.android.tv.fragments.JoinFragment;
import com.valrebex.android.tv.fragments.LoginFragment;
import com.valrebex.api.model.ImageData;
import com.valrebex.api.model.UserData;

public class CarouselPage extends BaseActivity implements Model.ModelListener {

    /**
     * Tools bound to this activity serves as the view factory and supplies the screen width for
     * the flip pivot.
     */
    private final Tools T = new Tools(this);

    /**
     * Child 0 is the login panel and child 1 is the user feed; updateHeader switches between them
     * by these indices, so the order of addView calls in createContent matters.
     */
    private ViewFlipper feedFlipper;

    private TextView username;
    private ImageView avatar;
    private TextView headtxt;

    private ImageSwitcher watermark;

    private ChannelAdapter recommended;
    private VideoAdapter staffPicks;
    private VideoAdapter userFeed;
    private ChannelAdapter videos;
    private ChannelAdapter featured1;
    private ChannelAdapter featured2;
    private ChannelAdapter collection;
    private ChannelAdapter likes;
    private ChannelAdapter watchLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is built before addListener and the load calls, so the adapter fields that
        // onModelChanged writes to are already set when events arrive.
        setContentView(createContent());

        Model.getInstance().addListener(this);
        Model.getInstance().loadFeatured();
        Model.getInstance().loadFeatured2();
        Model.getInstance().loadStaffPicks();

        // The pivot is the centre of a gallery row: half the screen width by half of selHeight, so
        // on a 1280-pixel-wide screen cx is 640.
        float cx=T.width()/2f;
        float cy=UIFactory.selHeight/2f;

        // The incoming view turns from 90 to 0 degrees, with its start delayed 300 ms so it begins
        // just as the 300 ms outgoing turn from 0 to -90 ends. fillAfter keeps each view in its
        // final pose.
        FlipAnimation in = new FlipAnimation(90, 0, cx, cy, Orientation.VERTICAL);
        in.setStartOffset(300);
        in.setDuration(300);
        in.setFillAfter(true);
        in.setInterpolator(new AccelerateInterpolator());
        feedFlipper.setInAnimation(in);

        FlipAnimation out = new FlipAnimation(0, -90, cx, cy, Orientation.VERTICAL);
        out.setDuration(300);
        out.setFillAfter(true);
        out.setInterpolator(new AccelerateInterpolator());
        feedFlipper.setOutAnimation(out);

        AppSettings prefs = Basekit.getAppSettings();
        // autoLogin starts only after the listener is registered, so any User event it raises
        // reaches onModelChanged.
        if ( prefs.isAutoLogin() ) {
            Model.getInstance().autoLogin();
        }
    }

    private View createContent() {

        watermark = UIFactory.createWatermark(this);

        LinearLayout panel=new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL);
        panel.setPadding(0, 0, 0, UIFactory.more);

        // Each gallery row is selHeight tall with weight 1. The header wraps its content and gets
        // the less and xtra top and bottom margins.
        LinearLayout.LayoutParams gp = Tools.linearParam(MATCH_PARENT, UIFactory.selHeight, 1f);
        LinearLayout.LayoutParams hp = Tools.linearParam(MATCH_PARENT, WRAP_CONTENT);
        hp.setMargins(0, UIFactory.less, 0, UIFactory.xtra);

        panel.addView(createHeaderPanel(), hp);

        feedFlipper = new ViewFlipper(this);
        feedFlipper.addView(createLoginPanel());
        feedFlipper.addView(createUserFeed());
        panel.addView(feedFlipper, gp);

        panel.addView(createStaffPicksScroll(), gp);
        panel.addView(createFeatured1Scroll(), gp);
        panel.addView(createFeatured2Scroll(), gp);

        // The watermark is the first child of the frame, so it sits behind the scrolling panel.
        return T.newFrame(watermark, T.newScroll(panel));
    }

    private View createHeaderPanel() {
        LinearLayout panel=new LinearLayout(this);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL|Gravity.FILL_HORIZONTAL);
        panel.setPadding(0, 0, UIFactory.xtra, 0);

        // imageView
        LinearLayout.LayoutParams ip=new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ip.setMargins(UIFactory.pad, 0, UIFactory.margin, 0);
        panel.addView(T.newImage(R.drawable.logo), ip);

        // Text
        LinearLayout.LayoutParams lp;
        lp=new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp.setMargins(0, UIFactory.pad, UIFactory.pad, 0);

        headtxt = T.newTextLine(R.string.app_text);
        headtxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        headtxt.setBackgroundColor(Color.RED);
        T.setTextSize(headtxt, UIFactory.textLarge);
        panel.addView(headtxt, lp);

        // This zero-width view with weight 1 takes up the leftover width, which pushes the
        // username and avatar to the right edge.
        panel.addView(T.newView(), Tools.linearParam(0, 1, 1f));

        // The username reuses lp, so it gets the same margins as the header text.
        panel.addView(username=T.newTextLine(), lp);
        T.setTextSize(username, UIFactory.textSmall);

        lp=Tools.linearParam(UIFactory.avatarWidth, UIFactory.avatarHeight);
        lp.setMargins(0, UIFactory.pad, 0, 0);
        panel.addView(avatar=T.newImage(R.drawable.icon), lp);
        avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return panel;
    }

    private void updateHeader() {
        Model M = Model.getInstance();
        boolean loggedIn = M.isLoggedIn();

        if (loggedIn) { // setup header
            UserData user = M.getUser();
            username.setText(user.getDisplayTitle());

            // The best-fitting portrait for the avatar size is chosen. When there is none, a null
            // url is passed to the cache together with the avatar view.
            ImageData img = ImageData.getBestImage(UIFactory.avatarWidth, UIFactory.avatarHeight, user.portraits);
            Basekit.getCache().get(img==null ? null : img.url, avatar);

            // These checks run the fade and flip animations only when the state actually changes,
            // not on every resume or repeated User event.
            if ( username.getVisibility() != View.VISIBLE) { showLoggedIn(); }
            if ( feedFlipper.getDisplayedChild() != 1 ) { feedFlipper.setDisplayedChild(1); }
        } else { // revert back to header text
            // Unlike the logged-in branch, showLoggedOut runs without a visibility check, and the
            // feed adapter keeps its data while the login panel is shown.
            showLoggedOut();

            username.setText(null);
            avatar.setImageDrawable(null);

            if ( feedFlipper.getDisplayedChild() != 0 ) { feedFlipper.setDisplayedChild(0); }
        }
    }

    private void showLoggedIn() {
        username.startAnimation(UIFactory.fadeIn);
        avatar.startAnimation(UIFactory.fadeIn);
        headtxt.startAnimation(UIFactory.fadeOut);
        username.setVisibility(View.VISIBLE);
        avatar.setVisibility(View.VISIBLE);
        headtxt.setVisibility(View.GONE);
    }

    private void showLoggedOut() {
        username.startAnimation(UIFactory.fadeOut);
        avatar.startAnimation(UIFactory.fadeOut);
        headtxt.startAnimation(UIFactory.fadeIn);
        username.setVisibility(View.GONE);
        avatar.setVisibility(View.GONE);
        headtxt.setVisibility(View.VISIBLE);
    }

    private LinearLayout createLoginPanel() {
        final LinearLayout panel=new LinearLayout(this);
        panel.setOrientation(LinearLayout.HORIZONTAL);

        // These actions call evLogin and evJoin by name, so renaming those methods breaks the
        // buttons without any compile error.
        panel.addView(createBox(R.string.login, new ReflectiveAction(this, "evLogin")));
        panel.addView(createBox(R.string.join, new ReflectiveAction(this, "evJoin")));

        return panel;
    }

    /**
     * Builds one button: a focusable image sized boxWidth by boxHeight at the top-left takes the
     * action, and the label is laid over the image's top-left corner with gap padding.
     */
    private View createBox(int sid, ReflectiveAction action) {
        ImageView img = T.newImage(Resource.getImage(R.drawable.btn_dlg), action);
        img.setFocusable(true);
        TextView text = T.newText(sid);
        text.setPadding( UIFactory.gap, UIFactory.gap, UIFactory.gap, UIFactory.gap );

        RelativeLayout btn = new RelativeLayout(this);
        btn.setPadding( UIFactory.gap, UIFactory.gap, 0, UIFactory.gap );
        btn.addView(img, Tools.relativeParam(UIFactory.boxWidth, UIFactory.boxHeight,
                RelativeLayout.ALIGN_PARENT_LEFT, null, RelativeLayout.ALIGN_PARENT_TOP, null));
        btn.addView(text, Tools.relativeRules(RelativeLayout.ALIGN_LEFT, img, RelativeLayout.ALIGN_TOP, img));
        return btn;
    }

    public void evLogin() {
        LoginFragment lw = new LoginFragment();
        // The login and join dialogs use the same Helper.DIALOG tag.
        lw.show(getFragmentManager(), Helper.DIALOG);
    }

    public void evJoin() {
        JoinFragment jw = new JoinFragment();
        jw.show(getFragmentManager(), Helper.DIALOG);
    }

    private FrameLayout createUserFeed() {
        HorzListView gallery = UIFactory.createGallery(this);
        gallery.setAdapter(userFeed=new VideoAdapter(gallery, R.string.my_feed, watermark));

        LoadingPanel loadingPanel = UIFactory.createLoadingPanel(this, gallery);

        return T.newFrame(gallery, loadingPanel);
    }

    private FrameLayout createRecommendedScroll() {
        HorzListView gallery = UIFactory.createGallery(this);
        gallery.setAdapter(recommended=new ChannelAdapter(gallery, R.string.recommended, watermark));

        LoadingPanel loadingPanel = UIFactory.createLoadingPanel(this, gallery);
        return T.newFrame(gallery, loadingPanel);
    }

    private FrameLayout createStaffPicksScroll() {
        HorzListView gallery = UIFactory.createGallery(this);
        gallery.setAdapter(staffPicks=new VideoAdapter(gallery, R.string.staff_picks, watermark));

        LoadingPanel loadingPanel = UIFactory.createLoadingPanel(this, gallery);
        return T.newFrame(gallery, loadingPanel);
    }

    private FrameLayout createFeatured1Scroll() {
        HorzListView gallery = UIFactory.createGallery(this);
        gallery.setAdapter(featured1=new ChannelAdapter(gallery, R.string.featured, watermark));

        LoadingPanel loadingPanel = UIFactory.createLoadingPanel(this, gallery);
        return T.newFrame(gallery, loadingPanel);
    }

    private FrameLayout createFeatured2Scroll() {
        HorzListView gallery = UIFactory.createGallery(this);
        gallery.setAdapter(featured2=new ChannelAdapter(gallery, R.string.featured, watermark));

        LoadingPanel loadingPanel = UIFactory.createLoadingPanel(this, gallery);
        return T.newFrame(gallery, loadingPanel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHeader();
    }

    @Override
    protected void onDestroy() {
        Model.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onModelChanged(Model model, Model.Event event, Object payload) {
        // Each data event refills only its own row. Events with no case here are ignored, since
        // there is no default branch.
        switch (event) {
            case Featured:
                featured1.setData(model.getFeatured());
                break;
            case Featured2:
                featured2.setData(model.getFeatured2());
                break;
            case UserFeed:
                userFeed.setData(model.getUserFeed());
                break;
            case StaffPicks:
                staffPicks.setData(model.getStaffPicks());
                break;
            case User:
                // The user feed is requested only when the User event finds a logged-in user; its
                // later UserFeed event fills the feed row.
                if (model.isLoggedIn())
                    model.loadUserFeed();
                updateHeader();
                break;
        }
    }

    @Override
    public void onModelFailure(Model model, Model.Event event, Throwable error) {
        // Failures are only logged under the VimeoTv tag. No row changes and nothing is shown to
        // the user.
        Log.e("VimeoTv", error.getLocalizedMessage(), error);
    }

}
