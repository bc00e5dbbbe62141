// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal row of adapter views with spacing. D-pad LEFT/RIGHT move the selection,
 * CENTER/ENTER or a tap click the item, and the empty view shows while the adapter is empty.
 */
public class HorzListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int spacing;
    private int selected = INVALID_POSITION;
    private int scroll;
    private boolean focusable, focusableInTouchMode;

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

    public HorzListView(Context ctx) {
        super(ctx);
    }

    /** Layout parameters of the row's items. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        dataChanged();
    }

    /** AdapterView lets an empty list take no focus; the wish is kept for when items arrive. */
    @Override
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
        super.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusable) {
        focusableInTouchMode = focusable;
        super.setFocusableInTouchMode(focusable);
    }

    public void setSpacing(int px) {
        spacing = px;
        requestLayout();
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
        selected = position;
        requestLayout();
        fireSelection();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void dataChanged() {
        removeAllViewsInLayout();
        int count = count();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }
        selected = count == 0 ? INVALID_POSITION : Math.max(0, Math.min(selected, count - 1));
        super.setFocusable(focusable);
        super.setFocusableInTouchMode(focusableInTouchMode);

        View empty = getEmptyView();
        if (empty != null) {
            empty.setVisibility(count == 0 ? VISIBLE : GONE);
            setVisibility(count == 0 ? GONE : VISIBLE);
        }
        requestLayout();
        fireSelection();
    }

    private void fireSelection() {
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener == null)
            return;
        if (selected < 0)
            listener.onNothingSelected(this);
        else
            listener.onItemSelected(this, getSelectedView(), selected, adapter.getItemId(selected));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            child.measure(spec(params.width), spec(params.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private static int spec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View sel = getSelectedView();
        if (sel != null) {
            int left = getPaddingLeft();
            for (int i = 0; i < selected; i++)
                left += getChildAt(i).getMeasuredWidth() + spacing;
            int visibleRight = r - l - getPaddingRight() + scroll;
            if (left + sel.getMeasuredWidth() > visibleRight)
                scroll += left + sel.getMeasuredWidth() - visibleRight;
            if (left - getPaddingLeft() < scroll)
                scroll = left - getPaddingLeft();
        }
        int x = getPaddingLeft() - scroll;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int y = getPaddingTop() + (b - t - getPaddingTop() - getPaddingBottom() - child.getMeasuredHeight()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (selected > 0) {
                    setSelection(selected - 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (selected < count() - 1) {
                    setSelection(selected + 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (selected >= 0) {
                    performItemClick(getSelectedView(), selected, adapter.getItemId(selected));
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                    setSelection(i);
                    performItemClick(child, i, adapter.getItemId(i));
                    break;
                }
            }
        }
        return true;
    }
}
