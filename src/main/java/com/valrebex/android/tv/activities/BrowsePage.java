/*
 * Shows the videos of one channel in a horizontal gallery over a watermark, with a detail panel
 * that follows the selected item. onCreate builds the layout before anything else, reads the
 * channel from the launching intent and starts a channel-videos request with this activity as its
 * callback. onSuccess hands the page items to the adapter and onFailure shows an error. The
 * adapter reports selection changes back here, and each one refreshes the detail panel.
 */
package com.valrebex.android.tv.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;

import com.sileria.android.Tools;
import com.sileria.android.view.HorzListView;
import com.sileria.android.view.LoadingPanel;
import com.sileria.util.AsyncCallback;
import com.sileria.util.Utils;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.net.Requests;
import com.valrebex.android.tv.Helper;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.android.tv.adapters.VideoAdapter;
import com.valrebex.android.tv.view.CoverItemDetail;
import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.PagedVideoData;

public class BrowsePage extends BaseActivity
        implements AsyncCallback<PagedVideoData>, AdapterView.OnItemSelectedListener {

    private ChannelData channel;
    private VideoAdapter adapter;
    private CoverItemDetail details;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The layout must be built before the request and the title steps, because createContent
        // is what assigns the adapter and details fields that onSuccess and setTitle use.
        setContentView(createContent());

        Intent in=getIntent();
        channel = (ChannelData)in.getSerializableExtra(Helper.CHANNEL);

        // Without a channel extra no request is made, so the gallery stays empty.
        if (channel != null) {
            new Requests.ChannelVideos(channel, this).execute();
        }

        // The title is the name extra if it is non-empty, otherwise the channel's display title,
        // otherwise the fixed channel string.
        String name=in.getStringExtra(Helper.NAME);
        if (!Utils.isEmpty(name))
            details.setTitle(name);
        else if (channel != null)
            details.setTitle(channel.getDisplayTitle());
        else
            details.setTitle(R.string.channel);
    }

    /**
     * Creates main content, combines UI elements.
     * @return new instance of widget page
     */
    private View createContent() {
        RelativeLayout layout=new RelativeLayout(this);

        ImageSwitcher watermark = UIFactory.createWatermark(this);
        layout.addView(watermark, Tools.relativeParam(MATCH_PARENT, MATCH_PARENT));

        HorzListView gallery = UIFactory.createGallery(this);
        // The adapter is kept in a field for onSuccess and onItemSelected, and it is also given
        // the watermark switcher.
        gallery.setAdapter(adapter=new VideoAdapter(gallery, watermark));
        adapter.setOnItemSelectedListener(this);

        UIFactory.wrapDetailView(layout, gallery, details = new CoverItemDetail(this));

        LoadingPanel loadingPanel = UIFactory.createLoadingPanel(this, gallery);
        layout.addView(loadingPanel, Tools.relativeParam(WRAP_CONTENT, WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT, null));
        return layout;
    }

    @Override
    public void onSuccess(PagedVideoData result) {
        // Only the pageItems list of the paged result is passed on.
        adapter.setData(result.pageItems);
    }

    @Override
    public void onFailure(Throwable e) {
        Helper.showError(this, e);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The size check keeps get(position) from running on an empty adapter, for example when a
        // selection event fires before any data has arrived.
        if (adapter.size() > 0)
            details.setVideo(adapter.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
