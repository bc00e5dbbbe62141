package com.valrebex.android.asb.carousel.list;

import android.view.View;

import com.valrebex.android.asb.view.ViewState;
import com.valrebex.api.model.VimeoItem;

/**
 * An interface for something that renders an a Vimeo item in the carousel. This makes it standard for
 * the carousel adapter to pass around views without regard to the exact nature of the type being rendered.
 */
public interface ItemRenderer {

    /**
     * @return the actual view instance.
     */
    View getView();

    /**
     * @return the layout ID of a custom container view that will be shown when this item is focused.
     */
    int getMiniDetailsLayoutId();

    /**
     * Called when the item is zoomed in or out.
     *
     * @param zoomedIn  whether the item was zoomed in or out.
     */
    void onZoomChanged(boolean zoomedIn);

    /**
     * Sets whether the item can be expanded.
     * @param canExpand whether the item can be expanded.
     */
    void setExpandable(boolean canExpand);

    /**
     * @return whether the image as been loaded.
     */
    boolean isImageLoaded();

    /**
     * @return the currently assigned item.
     */
    VimeoItem getItem();

    /**
     * Sets the item for this renderer and will cause it to be rendered in the UI.
     *
     * @param item the item to become the model.
     */
    void setItem(VimeoItem item);

    /**
     * @return the current RollupView instance.
     */
    RollupView getRollup();

    /**
     * Updates the position in the adapter of this view.
     *
     * @param pos the position of this view in the adapter.
     */
    void setPosition(int pos);

    /**
     * @return the position in the adapter of this view.
     */
    int getPosition();

    /**
     * Sets the ViewState for this instance.
     *
     * @param newState   the new vs to assign internally.
     * @param fromCenter was the origin of this vs a user gesture, or was it derived internally.
     */
    void setViewState(final ViewState newState, final boolean fromCenter);

    /**
     * Called when the renderer item is clicked.
     * @return whether the click event was consumed.
     */
    boolean onItemClick();

    /**
     * Called when the renderer is selected within a carousel.
     *
     * @param zoomedIn whether the carousel is zoomed in (true) or zoomed out (false).
     */
    void onItemSelect(boolean zoomedIn);

    /**
     * Updates the view with data from the renderer's item.
     * @param view the view to update.
     */
    void updateMiniDetailsUi(View view);
}
