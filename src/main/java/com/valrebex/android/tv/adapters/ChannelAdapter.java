/*
 * Gallery adapter for channel lists. Each channel supplies its own thumbnail URL at the requested
 * size, and a click opens that channel's browse page, passing along the gallery's title string.
 */
package com.valrebex.android.tv.adapters;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ImageSwitcher;

import com.valrebex.android.tv.Helper;
import com.valrebex.api.model.ChannelData;

public class ChannelAdapter extends GalleryAdapter<ChannelData> {
    public ChannelAdapter(AdapterView list) {
        super(list);
    }

    public ChannelAdapter(AdapterView list, int title, ImageSwitcher watermark) {
        super(list, title, watermark);
    }

    @Override
    protected String getThumbnail(int index, int width, int height) {
        ChannelData channel = getItem(index);
        return channel.getThumbnailUrl(width, height);
    }

    @Override
    public void onItemClick(int index) {
        // The index arrives already shifted past any title cell by GalleryAdapter.onItemClick.
        Helper.startBrowsePage((Activity) ctx, get(index), name);
    }
}
