/*
 * Cover of a video or channel: an image box with a one-line title banner overlaid along its bottom
 * edge. bind sets the banner text and asks the shared cache for a thumbnail sized to the current
 * width. That width is state shared with onZoomChanged, which switches between the normal and
 * zoomed box widths and resizes the image to match. Clicks dispatch on the item's type: videos
 * play, and channels open either in the host's carousel fragment or on a browse page.
 */
package com.valrebex.android.tv.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrebex.android.Basekit;
import com.valrebex.android.asb.carousel.BaseCarouselActivity;
import com.valrebex.android.tv.Helper;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VimeoItem;

/**
 * The cover of a video or a channel: its thumbnail with its title on a banner. A click plays the video,
 * or opens the channel in the one-row carousel (or on its own page where the host has no carousel).
 */
public class CoverItemView extends AbstractItemView {

    private final ImageView image;
    private final TextView banner;
    /**
     * The current cover width, which sets the requested thumbnail size; it starts at the unzoomed
     * box width.
     */
    private int width = UIFactory.boxWidth;

    public CoverItemView(Context ctx) {
        super(ctx);
        image = new ImageView(ctx);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(UIFactory.translucent);
        addView(image, new LayoutParams(UIFactory.boxWidth, UIFactory.boxHeight));
        banner = new TextView(ctx);
        banner.setTypeface(UIFactory.medium);
        banner.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIFactory.textSmall);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(UIFactory.translucent);
        banner.setPadding(UIFactory.less, UIFactory.two, UIFactory.less, UIFactory.two);
        banner.setSingleLine();
        banner.setEllipsize(TextUtils.TruncateAt.END);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    protected void bind(VimeoItem item) {
        banner.setText(item.getDisplayTitle());
        // The height keeps the box's aspect ratio, with integer division after the multiply; for
        // example, a box of 200 by 112 zoomed to a width of 300 asks for 300 * 112 / 200 = 168.
        Basekit.getCache().get(item.getThumbnailUrl(width, width * UIFactory.boxHeight / UIFactory.boxWidth), image, UIFactory.thumbOpt);
    }

    @Override
    protected String summary(VimeoItem item) {
        // Non-video items go through about, which gives null for anything but a channel, leaving
        // the summary empty.
        return item instanceof VideoData ? CoverItemDetail.facts((VideoData) item) : CoverItemDetail.about(item);
    }

    /** Zoomed in, covers grow to the zoomed box size. */
    @Override
    public void onZoomChanged(boolean zoomedIn) {
        width = zoomedIn ? UIFactory.boxZoomedWidth : UIFactory.boxWidth;
        // Only the layout changes here and the loaded thumbnail is kept; the next setItem requests
        // one at the new width.
        image.setLayoutParams(new LayoutParams(width, width * UIFactory.boxHeight / UIFactory.boxWidth));
    }

    @Override
    public boolean isImageLoaded() {
        // True once the image view holds a drawable.
        return image.getDrawable() != null;
    }

    @Override
    public boolean onItemClick() {
        // Requires the view's context to be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        VimeoItem item = getItem();
        if (item instanceof VideoData) {
            Helper.startVideoPlayer(activity, (VideoData) item);
            return true;
        }
        if (item instanceof ChannelData) {
            // Used only when the host is a carousel activity whose fragment exists; otherwise the
            // channel opens on a browse page.
            if (activity instanceof BaseCarouselActivity && ((BaseCarouselActivity) activity).getFragment() != null)
                ((BaseCarouselActivity) activity).getFragment().showChannel((ChannelData) item);
            else
                Helper.startBrowsePage(activity, (ChannelData) item, null);
            return true;
        }
        // Items that are neither videos nor channels are reported as not handled.
        return false;
    }
}
