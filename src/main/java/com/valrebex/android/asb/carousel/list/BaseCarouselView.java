/*
 * Places an adapter's views in one horizontal row, shifted so that the selected item's left edge
 * stays at a fixed offset, with unselected items scaled. It also turns D-pad keys into selection
 * moves and clicks. Adapter changes reach dataChanged through a DataSetObserver. dataChanged
 * rebinds the children, reusing each old view at the same index, and clamps the selection. Then,
 * like setSelection, it applies scale and view state, asks for layout and fires the selection.
 * Child index and adapter position are the same, since each item gets one child in order. Listener
 * lists are copied before firing, so a listener may add or remove listeners while it is called.
 */
package com.valrebex.android.asb.carousel.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.valrebex.android.asb.carousel.handler.ItemListListener;
import com.valrebex.android.asb.view.ViewState;
import com.valrebex.android.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal, D-pad driven row of adapter views. The selected item sits at the selection offset at full
 * scale; the others are scaled by the unselected item scale. LEFT/RIGHT move the selection and CENTER/ENTER
 * click the selected item. The children are reused when the data changes, and {@link ItemRenderer} children
 * hear of their selection, their zoom and their clicks.
 */
public abstract class BaseCarouselView<T extends Adapter> extends AdapterView<T> {

    /**
     * Both dimensions are read once, in the constructor, in pixels.
     */
    private final float selectionOffset;
    private final float spacing;
    /**
     * Extra selection listeners; each fires along with the AdapterView's own single listener.
     */
    private final List<OnItemSelectedListener> selectedListeners = new ArrayList<OnItemSelectedListener>();
    private final List<ItemListListener> listListeners = new ArrayList<ItemListListener>();
    private T adapter;
    /**
     * A child index, or INVALID_POSITION (-1) only while there are no items.
     */
    private int selected = INVALID_POSITION;
    /**
     * At 1, unselected items keep their full size until a scale is set.
     */
    private float unselectedScale = 1f;
    /**
     * Passed to ItemRenderer children when they are created and when the selection fires; only a
     * subclass sets it.
     */
    protected boolean zoomed;

    /**
     * Both callbacks rebuild all children, so a changed data set and an invalidated one are
     * treated the same here.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    protected BaseCarouselView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        selectionOffset = getResources().getDimension(R.dimen.item_carousel_left_position);
        spacing = getResources().getDimension(R.dimen.item_carousel_view_spacing);
    }

    @Override
    public T getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(T adapter) {
        // The old adapter is unhooked so its changes stop rebuilding this view. A null adapter
        // leaves no children and no selection.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        dataChanged();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return selected < 0 ? null : getChildAt(selected);
    }

    @Override
    public int getSelectedItemPosition() {
        return selected;
    }

    @Override
    public void setSelection(int position) {
        // Clamps into range: with 5 items, 9 gives 4 and -3 gives 0; with no items the result is
        // -1. The listeners fire even when the position is unchanged.
        selected = getCount() == 0 ? INVALID_POSITION : Math.max(0, Math.min(position, getCount() - 1));
        applySelection();
        requestLayout();
        fireSelection();
    }

    /** Where the selected item's left edge sits, in pixels from the left. */
    public float getSelectionOffset() {
        return selectionOffset;
    }

    /** The gap between items, in pixels. */
    public float getSpacing() {
        return spacing;
    }

    public void setUnselectedItemScale(float scale) {
        unselectedScale = scale;
        applySelection();
    }

    /** Names the carousel, as its row title. */
    public void setName(String name) {
        setContentDescription(name);
    }

    public void addItemSelectedListener(OnItemSelectedListener listener) {
        selectedListeners.add(listener);
    }

    public void removeItemSelectedListener(OnItemSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    /** The listener hears when the adapter's items change. */
    public void addItemListListener(ItemListListener listener) {
        listListeners.add(listener);
    }

    public void removeItemListListener(ItemListListener listener) {
        listListeners.remove(listener);
    }

    private void dataChanged() {
        // The old children are kept aside as convert views: with 3 old items and 5 new ones,
        // positions 3 and 4 get null and build fresh views.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++)
            old.add(getChildAt(i));
        // removeAllViewsInLayout and addViewInLayout skip a layout request for each change;
        // requestLayout below asks once.
        removeAllViewsInLayout();
        for (int i = 0; i < getCount(); i++) {
            View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
            if (child instanceof ItemRenderer)
                ((ItemRenderer) child).onZoomChanged(zoomed);
        }
        // The selection keeps its index but is clamped: selected 4 with 2 new items gives 1, and
        // -1 with items gives 0, so the first item is selected once data arrives.
        selected = getCount() == 0 ? INVALID_POSITION : Math.max(0, Math.min(selected, getCount() - 1));
        // The row is focusable even when no child is, so the row itself can take focus.
        setFocusable(true);
        applySelection();
        requestLayout();
        invalidate();
        for (ItemListListener listener : new ArrayList<ItemListListener>(listListeners))
            listener.onItemListChanged(this);
        fireSelection();
    }

    private void applySelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The selected child is at full size and all others are at unselectedScale. Scale
            // changes drawing only, so onLayout still uses unscaled widths.
            float scale = i == selected ? 1f : unselectedScale;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (child instanceof ItemRenderer)
                ((ItemRenderer) child).setViewState(i == selected ? ViewState.Selected : ViewState.Unselected, false);
        }
    }

    private void fireSelection() {
        View view = getSelectedView();
        // The selected renderer hears first, then the added listeners, then the AdapterView's own.
        // With no selection, each listener gets onNothingSelected.
        if (view instanceof ItemRenderer)
            ((ItemRenderer) view).onItemSelect(zoomed);
        List<OnItemSelectedListener> listeners = new ArrayList<OnItemSelectedListener>(selectedListeners);
        if (getOnItemSelectedListener() != null)
            listeners.add(getOnItemSelectedListener());
        for (OnItemSelectedListener listener : listeners) {
            if (selected < 0)
                listener.onNothingSelected(this);
            else
                listener.onItemSelected(this, view, selected, adapter.getItemId(selected));
        }
    }

    /** Moves the selection, and the focus with it when an item has the focus. */
    private void select(int position) {
        // True when focus is on a child rather than this view; focus then moves to the newly
        // selected child. Callers pass only a neighbour of a valid selection, so getSelectedView
        // is not null here.
        boolean itemFocused = hasFocus() && !isFocused();
        setSelection(position);
        if (itemFocused)
            getSelectedView().requestFocus();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = indexOfChild(child);
        // When focus lands on a child some other way, the selection follows it. The check against
        // selected avoids a repeat selection when select moved the focus itself.
        if (position >= 0 && position != selected)
            setSelection(position);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is handled here; key-up goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // At the first item, or with no selection, LEFT is left unconsumed so that an
                    // outer view can take it.
                    if (selected <= 0)
                        return false;
                    select(selected - 1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // RIGHT likewise goes unconsumed at the last item or with no selection.
                    if (selected < 0 || selected >= getCount() - 1)
                        return false;
                    select(selected + 1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (selected < 0)
                        return false;
                    View view = getSelectedView();
                    // If a renderer's onItemClick returns true, that consumes the click; otherwise
                    // performItemClick calls the AdapterView's click listener. CENTER and ENTER
                    // are consumed either way.
                    if (!(view instanceof ItemRenderer && ((ItemRenderer) view).onItemClick()))
                        performItemClick(view, selected, adapter.getItemId(selected));
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with no constraint, so each takes its natural size. The row's
        // height is the tallest child plus padding, and its width comes from the parent.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout starts left of the offset by the widths and gaps of the items before the
        // selection. With offset 100, spacing 20 and items 200 wide, selecting item 2 gives x =
        // 100 - 2 × 220 = -340, so items 0, 1 and 2 sit at -340, -120 and 100.
        int x = (int) selectionOffset;
        for (int i = 0; i < selected; i++)
            x -= getChildAt(i).getMeasuredWidth() + (int) spacing;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is centred vertically in the row's height.
            int y = (b - t - child.getMeasuredHeight()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + (int) spacing;
        }
    }
}
