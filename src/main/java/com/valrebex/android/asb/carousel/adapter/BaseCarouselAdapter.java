package com.valrebex.android.asb.carousel.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The items and the title of one carousel.
 */
public abstract class BaseCarouselAdapter<T> extends BaseAdapter implements CarouselAdapter {

    protected final Context ctx;
    protected String title;
    private List<T> data = new ArrayList<T>();

    protected BaseCarouselAdapter(Context ctx, String title, List<T> items) {
        this.ctx = ctx;
        this.title = title;
        if (items != null)
            data.addAll(items);
    }

    /**
     * Asks for the details of the given items, which were just set.
     */
    protected abstract void requestItemData(List<T> listOfIdsToRequest);

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The current items; a later {@link #setData} does not change this list. */
    public List<T> getData() {
        return data;
    }

    /** Replaces the items; null means none. */
    public void setData(List<? extends T> items) {
        data = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        notifyDataSetChanged();
        requestItemData(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
