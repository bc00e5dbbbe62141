/*
 * Gallery adapter for videos. The thumbnail is whichever entry of the video's thumbnail list
 * ImageData.getBestImage picks for the requested size, and a click starts the video player for
 * that video.
 */
package com.valrebex.android.tv.adapters;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ImageSwitcher;

import com.valrebex.android.tv.Helper;
import com.valrebex.api.model.ImageData;
import com.valrebex.api.model.VideoData;

public class VideoAdapter extends GalleryAdapter<VideoData> {
    public VideoAdapter(AdapterView list) {
        super(list);
    }

    public VideoAdapter(AdapterView list, ImageSwitcher watermark) {
        super(list, watermark);
    }

    public VideoAdapter(AdapterView list, int title, ImageSwitcher watermark) {
        super(list, title, watermark);
    }

    @Override
    protected String getThumbnail(int index, int width, int height) {
        VideoData video = get(index);
        ImageData thumbnailData = ImageData.getBestImage(width, height, video.thumbnails);
        // When no image is picked the URL is null, and GalleryAdapter.onItemSelected then clears
        // the watermark.
        return thumbnailData == null ? null : thumbnailData.url;
    }

    @Override
    public void onItemClick(int index) {
        Helper.startVideoPlayer((Activity) ctx, get(index));
    }
}
