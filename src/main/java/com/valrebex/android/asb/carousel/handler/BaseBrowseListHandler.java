package com.valrebex.android.asb.carousel.handler;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.valrebex.android.asb.carousel.list.ItemRenderer;
import com.valrebex.android.tv.view.CoverItemDetail;

/**
 * Keeps a details pane in step with a carousel: its selection, its item list and its focus.
 */
public class BaseBrowseListHandler implements AdapterView.OnItemSelectedListener, ItemListListener, View.OnFocusChangeListener {

    protected final CoverItemDetail details;
    protected ItemRenderer lastSelection;

    /**
     * @param details the details pane, or null
     */
    public BaseBrowseListHandler(Context context, CoverItemDetail details) {
        this.details = details;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof ItemRenderer)
            lastSelection = (ItemRenderer) view;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemListChanged(AdapterView<?> list) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    /**
     * Called when the user comes back to the carousel, such as after zooming into it.
     */
    public void onReturnToMiniDetails(AdapterView<?> carousel) {
    }
}
