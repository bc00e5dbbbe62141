package com.valrebex.android.asb.carousel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.sileria.android.adapter.AbstractListAdapter;
import com.valrebex.android.asb.carousel.list.BaseCarouselView;

import java.util.List;

/**
 * Base implementation of an AdapterView adapter for displaying a list of carousels of video thumbnails.
 *
 */
public abstract class BaseCarouselListAdapter<T extends CarouselAdapter> extends AbstractListAdapter<T> implements CarouselListAdapter {
    /**
     * Carousels pre-loaded on each side of the visible range. With 1, a visible range of 3..5 in a
     * list of 10 also prepares carousels 2 and 6.
     */
    private static final int BUFFER_CAROUSELS = 1; // Carousels to pre-load on each side of the visible range

    /**
     * The last reported range is kept so that enableImages() can replay it later.
     */
    private int mVisibleStart;
    private int mVisibleEnd;

    /**
     * CTOR
     *
     * @param ctx app context
     */
    public BaseCarouselListAdapter(Context ctx) {
        super(ctx, null);
    }

    /**
     * CTOR
     *
     * @param ctx          app context
     * @param items        The list for this adapter
     */
    public BaseCarouselListAdapter(Context ctx, List<T> items) {
        super(ctx, items);
    }

    /**
     * @see com.valrebex.android.asb.carousel.adapter.CarouselListAdapter#getCarousel(int).
     */
    public BaseCarouselView getCarousel(int position) {
        return get(position).getCarousel();
    }

    /**
     * @see com.valrebex.android.asb.carousel.adapter.CarouselListAdapter#disableImages().
     */
    public void disableImages() {}

    /**
     * @see com.valrebex.android.asb.carousel.adapter.CarouselListAdapter#enableImages().
     */
    public void enableImages() {
        // Replays the last range passed to updateVisible(). Until the first such call this is
        // 0..0.
        updateVisible(mVisibleStart, mVisibleEnd);
    }

    /**
     * @see com.valrebex.android.asb.carousel.adapter.CarouselListAdapter#updateVisible(int, int).
     */
    public void updateVisible(int start, int end) {
        // On an empty list the range is not stored and nothing is prepared or disabled.
        if(!isEmpty()) {
            mVisibleStart = start;
            mVisibleEnd = end;

            // The range is stored before it is checked. A negative start, start past end, or end
            // past the last item disables images instead.
            if(start >= 0 && start <= end && end < getCount()) {
                // At least one carousel is visible, so we can do carousel buffering
                int bufferedStart = Math.max(0, start - BUFFER_CAROUSELS);
                // Clamped to the list bounds. With 10 items and a range of 3..9 this gives 2..9,
                // so the right loop runs zero times.
                int bufferedEnd = Math.min(getCount() - 1, end + BUFFER_CAROUSELS);

                // This will contain the amount of space that a pre-loaded carousel
                // should render. The amount of space to render should be the same for
                // every carousel in a list, so we will just take the value from the
                // first visible carousel.
                int carouselWidth = get(start).getCarousel().getWidth();

                // Pre-load left buffer
                for(int i = bufferedStart; i < start; i++) {
                    // The loops start and stop at the visible range, so visible carousels are
                    // never prepared here.
                    prepareNonVisibleCarousel(i, carouselWidth);
                }

                // Pre-load right buffer
                for(int i = end + 1; i <= bufferedEnd; i++) {
                    prepareNonVisibleCarousel(i, carouselWidth);
                }
            }
            else {
                // No carousels visible, disable images
                disableImages();
            }
        }
    }

    /**
     * Prepare a carousel for display but do so off-screen. This is useful for pre-caching
     * images before the carousel actually becomes visible.
     *
     * @param pos        The carousel to prepare for display
     * @param totalWidth The total amount of width that the prepared
     *                   carousel should occupy when loaded.
     */
    private void prepareNonVisibleCarousel(int pos, int totalWidth) {
        // Since there is no callback from ListView implying that the parent view
        // has been set, we must simulate this step before we measure/lay out the carousels.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
        // An unspecified height lets the carousel measure at its natural height. The width is
        // fixed to match the visible carousels.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // No recycled view and no parent are passed. This is why layout params are set by hand
        // before measuring.
        View view = getView(pos, null, null);
        view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT
                ));

        // Have the off screen views compute measurements.
        // This is normally done during the layout pass.
        view.measure(widthMeasureSpec, heightMeasureSpec);

        // Lay out the off screen view using its measured size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // TODO: If this has not computed layout, we can avoid doing layout twice after the actual "bind" step.

        // Request a layout pass for the prepared view.
        view.requestLayout();
    }

    /**
     * @see com.valrebex.android.asb.carousel.adapter.CarouselListAdapter#getTitleAt(int).
     */
    public String getTitleAt(int position) {
        return get(position).getTitle();
    }

    /**
     * @see com.valrebex.android.asb.carousel.adapter.CarouselListAdapter#getCountAt(int).
     */
    public int getCountAt(int position) {
        return get(position).getCarousel().getCount();
    }
}
