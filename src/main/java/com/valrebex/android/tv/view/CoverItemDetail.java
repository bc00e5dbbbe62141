package com.valrebex.android.tv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.android.util.DateUtils;
import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VimeoItem;
import com.valrebex.api.support.StringUtils;

/**
 * The details of the selected item: its name and description, with a video's facts (owner, length,
 * plays, likes, date). The title of what is browsed is a view of its own, placed by its host.
 */
public class CoverItemDetail extends LinearLayout {

    private final TextView title;
    private final TextView name;
    private final TextView facts;
    private final TextView description;

    public CoverItemDetail(Context ctx) {
        super(ctx);
        setId(R.id.carousel_item_detail);
        setOrientation(VERTICAL);
        title = UIFactory.createBrowseTitle(ctx);
        name = text(ctx, UIFactory.textLarge);
        facts = text(ctx, UIFactory.textSmall);
        description = text(ctx, UIFactory.textSmall);
        description.setMaxLines(3);
        description.setEllipsize(TextUtils.TruncateAt.END);
    }

    private TextView text(Context ctx, int size) {
        TextView text = new TextView(ctx);
        text.setTypeface(UIFactory.font);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        text.setTextColor(size == UIFactory.textLarge ? UIFactory.fg : UIFactory.coverDetails);
        addView(text);
        return text;
    }

    /** A video's facts: "by Owner · 2m 5s · 1,200 plays · 5 likes · 3 years ago". */
    static String facts(VideoData video) {
        return (video.owner == null ? "" : "by " + video.owner.getDisplayTitle() + " · ")
                + DateUtils.getDurationDescription(video.duration) + " · " + StringUtils.countDesc(video.number_of_plays, "play")
                + " · " + StringUtils.countDesc(video.number_of_likes, "like")
                + (video.upload_date == null ? "" : " · " + DateUtils.dateDescription(video.upload_date));
    }

    /** What an item other than a video is, such as a channel's size. */
    static String about(VimeoItem item) {
        return item instanceof ChannelData ? StringUtils.countDesc(((ChannelData) item).total_videos, "video") : null;
    }

    public View getTitleView() {
        return title;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    /** Shows a video with its facts. */
    public void setVideo(VideoData video) {
        setItem(video);
        facts.setText(facts(video));
    }

    /** Shows an item's name and description; its facts are left to the mini details. */
    public void setItem(VimeoItem item) {
        name.setText(item.getDisplayTitle());
        facts.setText(null);
        description.setText(item instanceof VideoData ? ((VideoData) item).description
                : item instanceof ChannelData ? ((ChannelData) item).description : null);
    }

    public void clearItem() {
        name.setText(null);
        facts.setText(null);
        description.setText(null);
    }
}
