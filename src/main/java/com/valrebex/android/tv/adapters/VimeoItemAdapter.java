/*
 * Carousel adapter for one home row. It owns a CarouselView, built once in the constructor inside
 * a CoverItemScroll that also shows the row title. Each item's view comes from createItemView,
 * which subclasses override. An item with children gets a nested adapter over those children,
 * attached collapsed to the item's rollup. setZoomable shifts the carousel sideways to make room
 * for the title tombstone, or not.
 */
package com.valrebex.android.tv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sileria.android.Resource;
import com.valrebex.android.asb.carousel.adapter.CarouselItemAdapter;
import com.valrebex.android.asb.carousel.list.CarouselView;
import com.valrebex.android.asb.carousel.list.ItemRenderer;
import com.valrebex.android.asb.carousel.list.RollupView;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.android.tv.view.AbstractItemView;
import com.valrebex.android.tv.view.CoverItemScroll;
import com.valrebex.android.tv.view.CoverItemView;
import com.valrebex.api.model.VimeoItem;

import java.util.List;

public class VimeoItemAdapter extends CarouselItemAdapter {

    private CarouselView carousel;
    public VimeoItemAdapter(Context context, String title) {
        this(context, title, null);
    }

    public VimeoItemAdapter(Context context, int title) {
        this(context, title, null);
    }

    public VimeoItemAdapter(Context context, List<VimeoItem> itemList) {
        this(context, null, itemList);
    }

    public VimeoItemAdapter(Context context, int title, List<VimeoItem> itemList) {
        this(context, Resource.getString(title), itemList);
    }

    public VimeoItemAdapter(Context context, String title, List<VimeoItem> itemList) {
        super(context, title, itemList);

        // This is built after super, so title is already set when createView reads it.
        carousel = createView();
    }

    @Override
    public CarouselView getCarousel() {
        return carousel;
    }

    @Override
    protected void requestItemData(List<VimeoItem> listOfIdsToRequest) {
    }

    @Override
    protected ItemRenderer getNewView(int position, VimeoItem item, ViewGroup parent) {
        AbstractItemView coverItem = createItemView();
        RollupView rollup = coverItem.getRollup();
        // For a leaf item, the rollup is only made visible, and only when the view has one.
        if (!item.hasChildren()) {
            if (rollup != null) {
                rollup.setVisibility(View.VISIBLE);
            }
        } else {
            // Children get their own untitled adapter, which builds its own carousel.
            VimeoItemAdapter stackAdapter = new VimeoItemAdapter(ctx, item.getChildren());
            rollup.setAdapter(stackAdapter);
            rollup.setState(RollupView.RollupState.Collapsed);
            rollup.setVisibility(View.VISIBLE);
        }
        coverItem.setItem(item);
        return coverItem;
    }

    protected AbstractItemView createItemView() {
        return new CoverItemView(ctx);
    }

    @Override
    protected boolean doesViewTypeMatchItem(View v, VimeoItem item) {
        // Any view may be reused for any item, since every item view comes from createItemView.
        return true;
    }

    @Override
    public void setZoomable(boolean canZoom) {
        super.setZoomable(canZoom);
        // A zoomable row starts past the tombstone, otherwise it only pulls back the selection
        // offset. With tombstone width 200, offset 30 and spacing 10, that gives 180 versus -30.
        carousel.setTranslationX(canZoom ? UIFactory.tombstoneWidth - carousel.getSelectionOffset() + carousel.getSpacing()
                : -carousel.getSelectionOffset());
    }

    private CarouselView createView() {
        CoverItemScroll scroll = new CoverItemScroll(ctx);
        scroll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The scroll only carries the carousel here; HomeModel later detaches the carousel and
        // puts it in its own row view.
        CarouselView carousel = (CarouselView) scroll.findViewById(R.id.carousel);
        carousel.setTranslationX(UIFactory.tombstoneWidth - carousel.getSelectionOffset() + carousel.getSpacing());
        carousel.setUnselectedItemScale(UIFactory.coverScaleList);
        carousel.setName(title);
        scroll.showTombstone(title);
        carousel.setAdapter(this);
        return carousel;
    }

}
