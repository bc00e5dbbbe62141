package com.valrebex.api.model;

import java.util.Collection;

public class ImageData extends UrlData {

    public int width;
    public int height;

    public ImageData() { }

    public ImageData(String url) {
        this.url = url;
    }

    public Size getSize() {
        return new Size(width, height);
    }

    public boolean isDefaultImage() {
        // Placeholder images are recognized by "/default." in their URL path.
        return url != null && url.contains("/default.");
    }

    /**
     * Picks the image data that best matches a desired size. The function tries
     * to pick a member of <code>images</code> whose pixel area is closest to the
     * desired one; an exact match is kept.
     * @param desiredWidth The desired width in pixels.
     * @param desiredHeight The desired height in pixels.
     * @param images The collection of images to select from.
     * @return The best matching image.
     */
    public static ImageData getBestImage(int desiredWidth, int desiredHeight, Collection<ImageData> images) {
        return getBestImage(desiredWidth, desiredHeight, images, true);
    }

    /**
     * Images with zero or negative size are skipped, as are defaults when ignored. For 200x150
     * (30000), a 100x75 image (diff 22500) beats a 320x240 image (diff 46800).
     */
    public static ImageData getBestImage(int desiredWidth, int desiredHeight, Collection<ImageData> images, boolean ignoreDefaultImages) {

        ImageData result = null;

        if (images == null || images.isEmpty())
           return result;

        Size desiredSize = new Size(desiredWidth, desiredHeight);
        int desiredArea = desiredSize.getArea();
        int resultArea = 0;
        // No size wanted at all gives null.
        if (desiredWidth <= 0 && desiredHeight <= 0)
            return result;

        for (ImageData image : images) {
            if (image.width <= 0 || image.height <= 0) {
                continue;
            }

            if (ignoreDefaultImages && image.isDefaultImage())
                continue;

            Size imageSize = image.getSize();
            // The first usable image is taken. Later ones replace it only when strictly closer, so
            // ties keep the earlier image.
            if (result == null) {
                result = image;
                resultArea = imageSize.getArea();
                continue;
            }
            int imageArea = imageSize.getArea();
            int resultDiff = Math.abs(desiredArea - resultArea);
            int imageDiff = Math.abs(desiredArea - imageArea);

            // keep an exact match; otherwise take the image whose area is closer
            if (resultDiff > 0 && imageDiff < resultDiff) {
                    result = image;
                    resultArea = imageArea;
            }
        }// for

        // When only default images qualified, it retries with them allowed.
        if (result == null && ignoreDefaultImages)
            result = getBestImage(desiredWidth, desiredHeight, images, false);

        return result;
    }
}
