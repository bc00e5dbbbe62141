package com.valrebex.android.asb.carousel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valrebex.android.asb.carousel.list.ItemRenderer;
import com.valrebex.api.model.VimeoItem;

import java.util.List;

/**
 * A convenience {@link CarouselAdapter} which populates itself with {@link VimeoItem} objects.
 */
public abstract class CarouselItemAdapter extends BaseCarouselAdapter<VimeoItem> {

    /**
     * New adapters allow zooming until setZoomable(false) is called.
     */
    private boolean zoomable = true;

    /**
     * Creates a new instance of a CarouselItemAdapter whose {@link CarouselAdapter#getTitle()} returns the string passed as argument,
     * with the
     * passed elements in it.
     * @param ctx         The context.
     * @param title       The title of this adapter.
     * @param videos      The elements to display, in the order specified by this list.
     */
    public CarouselItemAdapter(Context ctx, String title, List<VimeoItem> videos) {
        super(ctx, title, videos);
    }

    /**
     * Creates a new instance of a CarouselItemAdapter without a title.
     * @param ctx         The context.
     * @param videos      The elements to display, in the order specified by this list.
     */
    public CarouselItemAdapter(Context ctx, List<VimeoItem> videos) {
        this(ctx, null, videos);
    }

    /**
     * Final, so subclasses change behaviour only through getNewView() and doesViewTypeMatchItem().
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        VimeoItem item = getItem(position);
        ItemRenderer renderer;
        // A recycled view is reused only when the subclass accepts it for this item. Otherwise a
        // new renderer replaces it.
        if (convertView == null || !doesViewTypeMatchItem(convertView, item)) {
            renderer = getNewView(position, item, parent);
            convertView = renderer.getView();
        } else {
            // This assumes every recycled view passed in is itself an ItemRenderer. Any other view
            // type throws ClassCastException here.
            renderer = (ItemRenderer)convertView;
        }

        // Position and item are set on both reused and new renderers, so a recycled view never
        // keeps its old row.
        renderer.setPosition(position);
        renderer.setItem(item);
        return convertView;
    }

    /**
     * Creates a new view for the item at the given position.
     * @param position    The position of the item.
     * @param videoObject The item whose view should be obtained.
     * @param parent      The parent view.
     * @return The renderer that displays the item.
     */
    protected abstract ItemRenderer getNewView(int position, VimeoItem videoObject, ViewGroup parent);

    /**
     * Compares the view passed as argument's class to an implementation-specific view class.
     * @param convertView The view to compare.
     * @param videoObject The item whose view should be obtained.
     * @return {@code true} if the view can be reused for the item, {@code false} otherwise.
     */
    protected abstract boolean doesViewTypeMatchItem(View convertView, VimeoItem videoObject);

    /**
     * Returns {@code true} if the items in this adapter can be zoomed.
     * @return {@code true} if the items in this adapter can be zoomed.
     */
    public boolean isZoomable() {
        return zoomable;
    }

    /**
     * Sets if this adapter's items may be zoomed in. See {@link CarouselAdapter#isZoomable()}.
     * @param zoomable Use {@code true} if the items in this adapter can be zoomed, {@code false} if otherwise.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
}
