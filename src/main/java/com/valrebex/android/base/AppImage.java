package com.valrebex.android.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.valrebex.android.util.ImageCache;
import com.valrebex.api.model.ImageData;
import com.valrebex.api.model.Size;
import com.valrebex.api.support.StringUtils;

import java.util.List;

/**
 * Displays a Vimeo asset bitmap (video, user, channel, etc.) loaded through
 * an {@link ImageCache}.
 */
public class AppImage extends ImageView {

	public static final int PLACHOLDER_COLOR = 0xFF3B3C40;

	private int            unloadedBackgroundColor = 0,
			unloadedBackgroundResId;

	private boolean        imageLoaded,
			imageRequested;

	private String         imageUrl;

	private ImageCache     imageCache;

	public AppImage (Context ctx) {
		super(ctx);

		setBackgroundColor(0);
		setScaleType(ScaleType.CENTER);

	}

	/**
	 * Color unloaded images that will be shown under the image when it's still
	 * loading
	 */
	public void setUnloadedBackgroundColor (int color) {
		unloadedBackgroundColor = color;
	}

	/**
	 * Resource ID of a background that is applied while the image is not loaded.
	 */
	public void setUnloadedBackground (int resId) {
		unloadedBackgroundResId = resId;
	}

	public void setImageCache (ImageCache cache) {
		imageCache = cache;
	}

	public ImageCache getImageCache () {
		return imageCache;
	}

	public String getImageUrl () {
		return imageUrl;
	}

	public void setImageUrl (String url) {
		imageUrl = url;
	}

	public void clearImage () {
		setImageUrl(null);
		setImageBitmap(null);

		setBackgroundColor(unloadedBackgroundColor);

		if (unloadedBackgroundResId > 0) setBackgroundResource(unloadedBackgroundResId);
	}

	public boolean hasImage () {
		return imageLoaded;
	}

	@Override
	public void setImageBitmap (Bitmap bm) {
		imageLoaded = bm != null;

		super.setImageBitmap(bm);
	}

	/**
	 * Clear current image first then download and cache the new image.
	 */
	public void loadImage (final String imageUrl, final int width, final int height, final boolean scaleCrop) {

		if (StringUtils.equals(imageUrl, this.imageUrl) && imageUrl != null && (imageLoaded || imageRequested)) return;

		imageRequested = false;

		clearImage();

		if (imageUrl == null) return;

		setImageUrl(imageUrl);
		imageRequested = true;

		ImageCache cache = imageCache;
		if (cache == null) {
			cache = new ImageCache(getContext(), 0);
		}

		cache.requestImage(imageUrl, new ImageCache.Receiver() {

			@Override
			public Object receiveImage (String url, Bitmap bitmap, boolean fromCache) {

				if (StringUtils.equals(AppImage.this.imageUrl, url)) { // the address this view shows now, not one it has left
					imageRequested = false; // request complete!

					if (fromCache || isShown()) {
						setImageBitmap(sizeBitmap(bitmap, width, height, scaleCrop));

						return AppImage.this; // signal requesting class to keep
												// a reference of this image
					}
				}

				return null;
			}
		});
	}

	/**
	 * Load the image from the given list that best fits the requested width
	 * and height.
	 */
	public void loadBestImage (List<ImageData> images, int width, int height, boolean scaleCrop) {

		ImageData thumbnail = ImageData.getBestImage(width, height, images);

		loadImage(thumbnail == null ? null : thumbnail.url, width, height, scaleCrop);
	}

	public static Bitmap sizeBitmap (Bitmap bitmap, int width, int height, boolean scaleCrop) {

		if (bitmap == null || width <= 0 || height <= 0) return bitmap;

		Size        from = new Size(bitmap.getWidth(), bitmap.getHeight()),
				to = new Size(width, height);

		Size size = from.scaleTo(to, scaleCrop);

		if (size != null) {

			boolean filter = from.width < to.width || from.height < to.height;

			bitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, filter);

			if (size.height > to.height) {
				bitmap = Bitmap.createBitmap(bitmap, 0, (size.height - to.height) / 2, to.width, to.height);
			}

			if (size.width > to.width) {
				bitmap = Bitmap.createBitmap(bitmap, (size.width - to.width) / 2, 0, to.width, to.height);
			}

		}

		return bitmap;
	}
}
