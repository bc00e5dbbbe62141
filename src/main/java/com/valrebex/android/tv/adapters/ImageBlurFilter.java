/*
 * Turns loaded bitmaps into a blurred background for an ImageSwitcher, after a delay. Each
 * setBitmapLater stores the newest bitmap and calls updateTimer on the switcher. When the delayed
 * callback fires, onAction blurs whatever bitmap was stored last in a BlurTask. As a cache
 * callback, it routes a loaded image, or null on failure, into setBitmapLater. As the task's
 * callback, it shows the result or clears the image. Only the most recently started task may
 * deliver its result.
 */
package com.valrebex.android.tv.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageSwitcher;

import com.sileria.android.Effects;
import com.sileria.android.Resource;
import com.sileria.android.event.AbstractDelayedCallback;
import com.sileria.android.event.ActionListener;
import com.sileria.android.util.AbstractTask;
import com.sileria.android.util.BitmapCallback;
import com.sileria.android.util.ImageOptions;
import com.sileria.util.AsyncCallback;
import com.sileria.util.Content;
import com.valrebex.android.Basekit;

public class ImageBlurFilter extends AbstractDelayedCallback implements ActionListener, BitmapCallback, AsyncCallback<Bitmap> {

    /**
     * The radius scales with screen density: 3 at density 1.0 and 6 at 2.0.
     */
    private static final int blurRadius = (int) (Basekit.getInstance().getDensity() * 3);

    private BlurTask task;
    private Bitmap bitmap;
    private ImageSwitcher image;

    public ImageBlurFilter(ImageSwitcher image) {
        super(null, 420);
        this.image = image;
        // The filter is its own action, so the delayed callback ends up in onAction here.
        this.action = this;
    }

    public void setBitmapLater(Bitmap bmp) {
        this.bitmap = bmp;
        updateTimer(image);
    }

    @Override
    public void onAction() {
        // Replacing task marks any running blur as stale; see onPostExecute.
        task = new BlurTask();
        task.execute(bitmap);
    }

    @Override
    public void onContentLoad(Content<Bitmap, ImageOptions> content) {
        setBitmapLater(content.content);
    }

    @Override
    public void onContentFail(Content<Throwable, ImageOptions> error) {
        setBitmapLater(null);
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        image.setImageDrawable(new BitmapDrawable(Resource.getResources(), bitmap));
        task = null;
    }

    @Override
    public void onFailure(Throwable e) {
        setBitmapLater(null);
        task = null;
    }

    private class BlurTask extends AbstractTask<Bitmap, Void, Bitmap> {

        private BlurTask() {
            super(ImageBlurFilter.this);
        }

        @Override
        protected Bitmap doTask(Bitmap... bitmaps) throws Exception {
            Bitmap bmp = bitmaps[0];
            if (bmp == null)
                return null; // no image: the watermark is cleared
            // Keeps the aspect ratio, so a 640x360 source becomes 100x56, with the cast dropping
            // the .25.
            float ratio = (float) bmp.getHeight() / (float) bmp.getWidth();
            int width = 100; // scale down to a fixed width before blurring
            bmp = Bitmap.createScaledBitmap(bmp, width, (int) (width * ratio), false);
            Bitmap blur = Effects.createStackBlur(bmp, blurRadius);
            bmp.recycle();
            return blur;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Results from superseded tasks are dropped, so an older, slower blur cannot overwrite
            // a newer one.
            if (task == this) {
                super.onPostExecute(bitmap);
            }
        }

    }

}
