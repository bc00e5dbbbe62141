package com.valrebex.android.asb.carousel.list;

/**
 * Listener interface that will be triggered when the scrolling carousel in a category list view changes categories.
 */
public interface OnCategoryChangeListener {

    /**
     * Callback method for notifying the listener that the carousel has passed to another category.
     *
     * @param header the category that will be visible now.
     */
    public void onCategoryChanged(String header);
}
