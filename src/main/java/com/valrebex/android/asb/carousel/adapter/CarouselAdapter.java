package com.valrebex.android.asb.carousel.adapter;

import android.widget.ListAdapter;

import com.valrebex.android.asb.carousel.list.BaseCarouselView;

/**
 * This interface represents a {@link ListAdapter} of items that encapsulates a {@link BaseCarouselView} to display the elements.
 */
public interface CarouselAdapter extends ListAdapter {
    /**
     * Returns the carousel reference that displays the adapter data.
     * @return The carousel for this element.
     */
    BaseCarouselView getCarousel();

    /**
     * This method returns the name of this adapter. It's used as a title in the UI.
     * @return The title for this element.
     */
    String getTitle();

    /**
     * This method tells if the items in this adapter can be zoomed in.
     * @return {@code true} if the items in this adapter can be zoomed.
     */
    boolean isZoomable();
}
