/*
 * Runs a ListView of carousel rows and keeps its own index of the selected row instead of using
 * the ListView's selection. The index follows focus and moves on UP and DOWN, and the new row is
 * placed at a fixed distance from the top. The index also picks the carousel that LEFT, RIGHT,
 * CENTER and ENTER go to while that carousel lacks focus. After each layout, the adapter hears
 * which rows are visible.
 */
package com.valrebex.android.asb.carousel.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valrebex.android.asb.carousel.adapter.CarouselListAdapter;
import com.valrebex.android.tv.R;

/**
 * The vertical list of carousels. UP/DOWN move between rows, keeping the selected row at the same height,
 * and LEFT/RIGHT/CENTER go to the selected row's carousel.
 */
public class CarouselList extends ListView {

    /**
     * Row index without headers; it may be out of range after the data shrinks, and getSelectedRow
     * clamps it.
     */
    private int row;

    public CarouselList(Context ctx) {
        this(ctx, null);
    }

    public CarouselList(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    private CarouselListAdapter rows() {
        ListAdapter adapter = getAdapter();
        // The list wraps the adapter in a HeaderViewListAdapter once a header is added.
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return (CarouselListAdapter) adapter;
    }

    /** The index of the selected row among the carousels, or -1 when there are none. */
    public int getSelectedRow() {
        int count = rows() == null ? 0 : rows().getCount();
        // Clamps: row 7 with 3 carousels gives 2.
        return count == 0 ? -1 : Math.max(0, Math.min(row, count - 1));
    }

    /** The selected row's carousel, or null. */
    public BaseCarouselView getSelectedCarousel() {
        return getSelectedRow() < 0 ? null : rows().getCarousel(getSelectedRow());
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // A header gives a negative position and leaves the row unchanged.
        int position = getPositionForView(child) - getHeaderViewsCount();
        if (position >= 0)
            row = position;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        if (key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN) {
            int next = getSelectedRow() + (key == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
            // At the first or last row the key goes unconsumed. Otherwise both its down and up
            // events are consumed, but only the down event moves the row.
            if (getSelectedRow() < 0 || next < 0 || next >= rows().getCount())
                return false;
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                moveTo(next);
            return true;
        }
        BaseCarouselView carousel = getSelectedCarousel();
        boolean toCarousel = key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_RIGHT
                || key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER;
        // Once the carousel has focus, the default dispatch reaches it through focus instead.
        if (toCarousel && carousel != null && !carousel.hasFocus())
            return carousel.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void moveTo(int next) {
        // When focus is on a carousel item (a descendant, not the list itself), it should follow
        // to the new row.
        final boolean itemFocused = hasFocus() && !isFocused();
        row = next;
        setSelectionFromTop(next + getHeaderViewsCount(), getResources().getDimensionPixelSize(R.dimen.movies_tv_fragment_selected_list_top_margin));
        if (itemFocused) {
            // Focus moves in a posted task, after the new selection has been laid out; an empty
            // carousel takes the focus itself.
            post(new Runnable() {
                @Override
                public void run() {
                    BaseCarouselView carousel = getSelectedCarousel();
                    View item = carousel.getSelectedView();
                    (item != null ? item : carousel).requestFocus();
                }
            });
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The visible range excludes headers, and the first index is clamped at 0 while a header
        // is visible.
        if (rows() != null)
            rows().updateVisible(Math.max(0, getFirstVisiblePosition() - getHeaderViewsCount()),
                    getLastVisiblePosition() - getHeaderViewsCount());
    }
}
