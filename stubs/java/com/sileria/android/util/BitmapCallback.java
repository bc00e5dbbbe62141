// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.util;

import android.graphics.Bitmap;

import com.sileria.util.Content;

/**
 * Receives a loaded image, or the error that stopped it, on the UI thread.
 */
public interface BitmapCallback {

    void onContentLoad(Content<Bitmap, ImageOptions> content);

    void onContentFail(Content<Throwable, ImageOptions> error);
}
