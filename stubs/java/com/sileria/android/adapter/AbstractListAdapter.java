// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a mutable list of items; every change notifies the observers.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

    protected Context ctx;
    private final List<T> data = new ArrayList<T>();

    protected AbstractListAdapter(Context ctx) {
        this(ctx, null);
    }

    protected AbstractListAdapter(Context ctx, List<T> data) {
        this.ctx = ctx;
        if (data != null)
            this.data.addAll(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public T get(int i) {
        return data.get(i);
    }

    /** The number of items (not {@link #getCount()}, which a subclass may change). */
    public int size() {
        return data.size();
    }

    /** Replaces the items; null means none. */
    public void setData(List<? extends T> items) {
        data.clear();
        if (items != null)
            data.addAll(items);
        notifyDataSetChanged();
    }

    public boolean contains(Object item) {
        return data.contains(item);
    }

    public void add(int index, T item) {
        data.add(index, item);
        notifyDataSetChanged();
    }

    /** Removes the item; an absent or null item changes nothing. */
    public boolean remove(Object item) {
        boolean removed = item != null && data.remove(item);
        if (removed)
            notifyDataSetChanged();
        return removed;
    }

    public T set(int index, T item) {
        T old = data.set(index, item);
        notifyDataSetChanged();
        return old;
    }
}
