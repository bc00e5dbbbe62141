/*
 * Central source of the TV UI's look: fonts, pixel sizes, colours and animations are read once
 * from resources when the class loads. Static builders use them to create galleries, carousels,
 * titles, watermarks and loading panels with shared ids and spacing. The class also recolours
 * links without underlines, simulates a tap to focus a text field, and supplies the player overlay
 * factory that Toolkit returns.
 */
package com.valrebex.android.tv;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sileria.android.Kit;
import com.sileria.android.Resource;
import com.sileria.android.Tools;
import com.sileria.android.util.ImageOptions;
import com.sileria.android.view.HorzListView;
import com.sileria.android.view.LoadingPanel;
import com.valrebex.android.asb.carousel.list.CarouselList;
import com.valrebex.android.asb.carousel.list.CarouselView;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.player.ViewFactory;
import com.valrebex.android.player.VimeoControlBar;
import com.valrebex.android.player.VimeoVideoPlayerActions;
import com.valrebex.android.tv.view.CoverItemDetail;
import com.valrebex.android.tv.view.TvControlBar;
import com.valrebex.api.model.VideoData;

import java.io.File;

public final class UIFactory {
    
    /**
     * Fonts load during class initialisation through Kit's application context; a file that fails
     * to load falls back to Helvetica.dfont.
     */
    public static final Typeface font   = createFont("HelveticaNeueLt.ttf");
    public static final Typeface medium = createFont("HelveticaNeueMed.ttf");
    public static final Typeface bold   = createFont("HelveticaNeueBd.ttf");
    
    /**
     * getDimenSize yields whole pixels, which is why text sizes are later applied with
     * COMPLEX_UNIT_PX rather than sp.
     */
    public static final int textGiant   = Resource.getDimenSize(R.dimen.text_giant);
    public static final int textHuge    = Resource.getDimenSize(R.dimen.text_huge);
    public static final int textLarge   = Resource.getDimenSize(R.dimen.text_large);
    public static final int textBigger  = Resource.getDimenSize(R.dimen.text_bigger);
    public static final int textBig     = Resource.getDimenSize(R.dimen.text_big);
    public static final int textNormal  = Resource.getDimenSize(R.dimen.text_normal);
    public static final int textMedium  = Resource.getDimenSize(R.dimen.text_medium);
    public static final int textSmall   = Resource.getDimenSize(R.dimen.text_small);
    public static final int textSmaller = Resource.getDimenSize(R.dimen.text_smaller);
    public static final int textTiny    = Resource.getDimenSize(R.dimen.text_tiny);
    public static final int textMicro   = Resource.getDimenSize(R.dimen.text_micro);
    
    public static final int one         = Resource.getDimenSize(R.dimen.one);
    public static final int two         = Resource.getDimenSize(R.dimen.two);
    public static final int less        = Resource.getDimenSize(R.dimen.less);
    public static final int gap         = Resource.getDimenSize(R.dimen.gap);
    public static final int pad         = Resource.getDimenSize(R.dimen.pad);
    public static final int more        = Resource.getDimenSize(R.dimen.more);
    public static final int margin      = Resource.getDimenSize(R.dimen.margin);
    public static final int xpad        = Resource.getDimenSize(R.dimen.xpad);
    public static final int xtra        = Resource.getDimenSize(R.dimen.xtra);
    public static final int huge        = Resource.getDimenSize(R.dimen.huge);
    
    public static final int leftMargin  = Resource.getDimenSize(R.dimen.left_nav_expanded_width);
    public static final int topMargin   = Resource.getDimenSize(R.dimen.carousel_top_margin);
    public static final int leftZoom    = Resource.getDimenSize(R.dimen.left_nav_collapsed_width);
    public static final int leftDetail  = Resource.getDimenSize(R.dimen.detail_left);
    
    /**
     * Colours are read once; the non-final ones can be reassigned at runtime, but link cannot.
     */
    public static int fg            = Resource.getColor(R.color.text_color);
    public static int bg            = Resource.getColor(R.color.bg_color);
    public static int dialogBg      = Resource.getColor(R.color.bg_dialog);
    public static int translucent   = Resource.getColor(R.color.translucent);
    public static int shadow        = Resource.getColor(R.color.shadow);
    public static int coverDetails  = Resource.getColor(R.color.cover_details);
    public static final int link    = Resource.getColor(R.color.link);
    
    public static int avatarWidth   = Resource.getDimenSize(R.dimen.avatar_width);
    public static int avatarHeight  = Resource.getDimenSize(R.dimen.avatar_height);
    
    public static int boxWidth      = Resource.getDimenSize(R.dimen.box_width);
    public static int boxZoomedWidth= Resource.getDimenSize(R.dimen.box_zoomed_width);
    public static int boxHeight     = Resource.getDimenSize(R.dimen.box_height);
    
    public static int selWidth      = Resource.getDimenSize(R.dimen.box_w_sel);
    public static int selHeight     = Resource.getDimenSize(R.dimen.box_h_sel);
    
    public static int tombstoneWidth  = Resource.getDimenSize(R.dimen.tombstone_width);
    public static int tombstoneHeight = Resource.getDimenSize(R.dimen.tombstone_height);
    
    public static int coverItemHeight  = Resource.getDimenSize(R.dimen.carousel_cover_unselected_height);
    
    /**
     * These scales and sizes are stored as string resources and parsed here, so a non-numeric
     * string throws NumberFormatException during class initialisation.
     */
    public static float coverScaleZoom = Float.parseFloat(Resource.getString(R.string.carousel_unselected_item_scale));
    public static float coverScaleList = Float.parseFloat(Resource.getString(R.string.carousel_unzoomed_item_scale));
        
    public static float termsWidth = Float.parseFloat(Resource.getString(R.string.terms_width));
    public static float termsHeight = Float.parseFloat(Resource.getString(R.string.terms_height));

    /**
     * Fixed pixel sizes, not taken from resources.
     */
    public static final int thumbWidth  = 500;
    public static final int thumbHeight = 300;
    
    /**
     * Each animation is a single static instance, shared by every caller that uses these fields.
     */
    public static final Animation fadeIn = AnimationUtils.loadAnimation(Kit.getAppContext(), R.anim.fade_in);
    public static final Animation fadeOut = AnimationUtils.loadAnimation(Kit.getAppContext(), R.anim.fade_out);
    
    /**
     * Shared options for thumbnail loads, configured in the static block below.
     */
    public static ImageOptions thumbOpt = new ImageOptions();
    static {
        thumbOpt.makeVisible = true;
        thumbOpt.shareDrawable = false;
    }
    
    public static Typeface createFont(String font) {
        Typeface typeface;
        
        try {
            // The asset path is fonts/<name>; File.separator is '/' on Android, as asset paths
            // require.
            typeface = Typeface.createFromAsset(Kit.getAppContext().getAssets(), "fonts" + File.separator + font);
        }
        catch(Exception e) {
            Log.e("VimeoTv", "Unable to load font: " + font, e);
            // The fallback load is outside the try block, so if it also fails the exception leaves
            // createFont.
            typeface = Typeface.createFromAsset(Kit.getAppContext().getAssets(), "fonts" + File.separator + "Helvetica.dfont");
        }
        return typeface;
    }
    
    public static HorzListView createGallery(Context ctx) {
        return createGallery(ctx, null);
    }

    public static HorzListView createGallery(Context ctx, ListAdapter adapter) {
        HorzListView gallery = new HorzListView(ctx);
        // The adapter is optional; the one-argument overload passes null so that one can be set
        // later.
        if(adapter != null)
            gallery.setAdapter(adapter);
        // Uses the same R.id.carousel id that create1DCarousel gives its CarouselView.
        gallery.setId(R.id.carousel);
        gallery.setSpacing(gap);
        gallery.setPadding(pad,0,pad,0);
        gallery.setFadingEdgeLength(0);
        gallery.setFocusable(true);
        // Focusable in touch mode as well, so the gallery can hold focus even after touch input.
        gallery.setFocusableInTouchMode(true);
        return gallery;
    }
    
    public static LoadingPanel createLoadingPanel(Context ctx, AdapterView list) {
        LoadingPanel loadingPanel = new LoadingPanel(ctx, 0);
        loadingPanel.setPadding(xtra, xtra, xtra, xtra);
        // As the list's empty view, the panel is shown while the adapter has no items and is
        // hidden once items arrive.
        list.setEmptyView(loadingPanel);
        return loadingPanel;
    }

    public static ImageSwitcher createWatermark(Context ctx) {
        return setupWatermark(new ImageSwitcher(ctx));
    }
    
    public static ImageSwitcher setupWatermark(ImageSwitcher view) {
        Context ctx = view.getContext();
        view.setId(R.id.image);
        // The incoming image fades in quickly while the outgoing one fades out.
        view.setInAnimation(ctx, R.anim.fade_in_fast);
        view.setOutAnimation(ctx, R.anim.fade_out);
        view.setAlpha(0.33f);
        // An ImageSwitcher alternates between two children, so both ImageViews are added here;
        // FIT_XY stretches each image to fill the view, and the whole switcher is drawn at
        // one-third opacity.
        ImageView img1 = new ImageView(ctx);
        img1.setScaleType(ImageView.ScaleType.FIT_XY);
        view.addView(img1);
        ImageView img2 = new ImageView(ctx);
        img2.setScaleType(ImageView.ScaleType.FIT_XY);
        view.addView(img2);
        return view;
    }
    
    public static void setTitleShadow(TextView textView) {
        // Blur radius two, offset one unit right and one unit down, in the shadow colour.
        textView.setShadowLayer(two /*radius*/, one /*dx*/, one /*dy*/, shadow /*color*/);
    }
    
    public static TextView createTitle(Context ctx) {
        TextView title = new TextView(ctx);
        title.setId(R.id.title);
        title.setTypeface(font);
        title.setPadding(pad, two, gap, less);
        title.setGravity(Gravity.LEFT);
        // Pixel unit, because textLarge is already in pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLarge);
        return title;
    }

    public static TextView createBrowseTitle(Context ctx) {
        TextView title = new TextView(ctx);
        title.setId(R.id.title);
        title.setTypeface(font);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textGiant);
        // Long titles stay on one line and end in an ellipsis.
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine();
        title.setPadding(more, gap, gap, xtra);
        return title;
    }

    public static void wrapDetailView(RelativeLayout layout, View carousel, CoverItemDetail details) {
        // The title view sits above the carousel and is indented by leftDetail.
        RelativeLayout.LayoutParams rp = Tools.relativeRules(RelativeLayout.ABOVE, carousel);
        rp.setMargins(leftDetail, 0, 0, 0);
        // The carousel is added first, full width and vertically centred, so the title and details
        // can be anchored above and below it.
        layout.addView(carousel, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_VERTICAL, null));
        layout.addView(details.getTitleView(), rp);
        layout.addView(details, Tools.relativeRules(RelativeLayout.BELOW, carousel));
    }
    
    public static RelativeLayout create1DCarousel(Context ctx) {
        RelativeLayout layout = new RelativeLayout(ctx);
        layout.setId(R.id.carousel_layout);
        
        // The frame stacks the loading panel behind the carousel, and the frame, not the carousel,
        // is what wrapDetailView positions.
        final FrameLayout panel = Tools.id(new FrameLayout(ctx), R.id.carousel_container);
        CarouselView carousel = Tools.id(new CarouselView(ctx), R.id.carousel);
        
        // Uses the platform's android.R.id.empty id for the empty-state panel.
        LoadingPanel status = Tools.id(new LoadingPanel(ctx, 0), android.R.id.empty);
        
        panel.addView(status, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panel.addView(carousel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapDetailView(layout, panel, new CoverItemDetail(ctx));

        carousel.setEmptyView(status);
        // Hiding the panel after it is registered overrides any visibility that setEmptyView set,
        // so the panel starts hidden.
        status.setVisibility(View.GONE);
        
        return layout;
    }

    public static CarouselList createCarouselList(Context ctx) {
        CarouselList list = new CarouselList(ctx);
        // Uses the platform list id, so the list can be found by android.R.id.list.
        list.setId(android.R.id.list);
        // Disables overscroll effects at the ends of the list.
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return list;
    }

    public static void setKeyboardFocus(final EditText primaryTextField) {
        // Runs on the UI thread after 100 ms and sends a synthetic ACTION_DOWN then ACTION_UP at
        // (0,0), so the field reacts as if it were tapped; each event is stamped with
        // uptimeMillis, the clock MotionEvent times use.
        primaryTextField.postDelayed(new Runnable() {
            @Override
            public void run() {
                long ts = SystemClock.uptimeMillis();
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(ts, ts, MotionEvent.ACTION_DOWN, 0, 0, 0));
                ts = SystemClock.uptimeMillis();
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(ts, ts, MotionEvent.ACTION_UP, 0, 0, 0));
            }}, 100);
    }

    /**
     * Removes underlines from a {@link TextView}'s links.
     * 
     * @param text
     *            {@link TextView} with links
     */
    public static void stripUnderlines(TextView text) {
        // The cast requires the TextView to hold Spannable text; any other CharSequence throws
        // ClassCastException.
        Spannable s = (Spannable) text.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        // Each span is replaced by one with the same URL over the same start and end, so the
        // clickable ranges stay where they were.
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        // Setting the text again makes the view pick up the replaced spans.
        text.setText(s);
    }

    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override public void updateDrawState(TextPaint ds) {
            // Keeps URLSpan's default link styling, then turns off the underline and forces the
            // link colour.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(UIFactory.link);
        }
    }

    /**
     * Player overlay factory for TV: it creates no overlay buttons and uses a TvControlBar as the
     * controller, which it keeps so it can refresh it.
     */
    public static class OverlaysFactory extends AbstractFactory implements ViewFactory.Overlays {

        private TvControlBar bar;
        
        public OverlaysFactory(BaseActivity ctx) {
            super(ctx);
        }
        
        @Override
        public View createOverlayButtons(VideoData video) {
            return null;
        }
        
        @Override
        public VimeoControlBar createMediaController(VimeoVideoPlayerActions player) {
            // Only the latest bar is kept; refresh reaches that bar and does nothing before the
            // first call here.
            bar = new TvControlBar(player);
            return bar;
        }
    
        @Override
        public void refresh() {
            if (bar != null)
                bar.refresh();
        }
    
    }

    
    /**
     * Keeps the activity, passed in by subclasses, as ctx.
     */
    private static abstract class AbstractFactory {
        
        protected BaseActivity ctx;
        
        protected AbstractFactory(BaseActivity ctx) {
            this.ctx = ctx;
        }
        
    }
    
}
