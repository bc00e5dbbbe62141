/*
 * Shows up to three of an adapter's views as an overlapping stack: the first item sits on top at
 * the left, and the later ones sit behind it, each shifted right by a step that depends on the
 * state. Children are added at index 0, so child order is the reverse of item order, and item 0,
 * drawn last, covers the rest.
 */
package com.valrebex.android.asb.carousel.list;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.sileria.android.Kit;

/**
 * A small pile of the covers of an item's children, drawn behind its cover.
 */
public class RollupView extends AdapterView<ListAdapter> {

    public enum RollupState { Collapsed, Revealed, Expanded }

    private static final int STACK_SIZE = 3;

    private ListAdapter adapter;
    private RollupState state = RollupState.Collapsed;

    public RollupView(Context ctx) {
        super(ctx);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // No observer is registered, so the stack shows the adapter only as it was at this call.
        this.adapter = adapter;
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < Math.min(STACK_SIZE, adapter.getCount()); i++)
            addViewInLayout(adapter.getView(i, null, this), 0, generateDefaultLayoutParams(), true);
        requestLayout();
    }

    public void setState(RollupState state) {
        this.state = state;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Nothing is selectable, and setSelection is ignored.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int step(int itemWidth) {
        // Collapsed steps Kit.px(4) and Revealed steps Kit.px(12). Expanded steps the item's width
        // plus Kit.px(8), so expanded items sit side by side.
        return state == RollupState.Expanded ? itemWidth + Kit.px(8) : Kit.px(state == RollupState.Revealed ? 12 : 4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // The width covers the farthest shifted child: three children 100 wide with step s
            // need 100 + 2s.
            w = Math.max(w, child.getMeasuredWidth() + i * step(child.getMeasuredWidth()));
            h = Math.max(h, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            // With three children, child 0 (item 2) sits at 2 × step and child 2 (item 0) sits at
            // 0.
            int x = (n - 1 - i) * step(child.getMeasuredWidth());
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
