/*
 * Carousel row adapter that draws its items with ActionItemView instead of the default cover view,
 * by overriding the factory that VimeoItemAdapter calls for each item.
 */
package com.valrebex.android.tv.adapters;

import android.content.Context;

import com.valrebex.android.tv.view.AbstractItemView;
import com.valrebex.android.tv.view.ActionItemView;
import com.valrebex.api.model.VimeoItem;

import java.util.List;

public class ActionItemAdapter extends VimeoItemAdapter {

    public ActionItemAdapter(Context context, List<VimeoItem> itemList) {
        super(context, itemList);
    }

    @Override
    protected AbstractItemView createItemView() {
        return new ActionItemView(ctx);
    }

}
