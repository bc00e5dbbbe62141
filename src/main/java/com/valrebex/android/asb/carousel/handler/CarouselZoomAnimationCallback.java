package com.valrebex.android.asb.carousel.handler;

import com.valrebex.android.asb.carousel.list.BaseCarouselView;

/**
 * This interface represents an event listener for carousel zoom animations.
 */
public interface CarouselZoomAnimationCallback {
    /**
     * Called when a carousel zoom out animation starts.
     */
    void onCarouselZoomOutAnimationStart(BaseCarouselView<?> view);

    /**
     * Called when a carousel zoom out animation ends.
     */
    void onCarouselZoomOutAnimationEnd(BaseCarouselView<?> view);

    /**
     * Called when a carousel zoom in animation starts.
     */
    void onCarouselZoomInAnimationStart(BaseCarouselView<?> view);

    /**
     * Called when a carousel zoom in animation ends.
     */
    void onCarouselZoomInAnimationEnd(BaseCarouselView<?> view);

}
