package com.valrebex.android.asb.carousel.adapter;

import android.widget.ListAdapter;

import com.valrebex.android.asb.carousel.list.BaseCarouselView;

/**
 * This interface represents a {@link ListAdapter} whose elements are
 * {@link CarouselAdapter} objects.
 */
public interface CarouselListAdapter extends ListAdapter {
    /**
     * @return Returns a carousel at a given position.
     */
    BaseCarouselView getCarousel(int position);

    /**
     * @return Returns the title at a given position.
     */
    String getTitleAt(int position);

    /**
     * @return Returns the number of elements in the carousel at a given position.
     */
    int getCountAt(int position);

    /**
     * Disables images. Images should be enabled again using {@link #enableImages()}.
     */
    void disableImages();

    /**
     * Enables images. Called when it is safe to load images again.
     */
    void enableImages();

    /**
     * This callback notifies this adapter of the carousels currently visible on screen, so that it can manage any
     * optimizations
     * involving visible carousels.
     * @param startPosition The start index in the list of currently visible elements.
     * @param endPosition   The end index in the list of currently visible elements.
     */
    void updateVisible(int startPosition, int endPosition);
}
