/*
 * Shows a vertical list of carousel rows and, on D-pad keys, zooms the selected row into a one-row
 * layout with a breadcrumb ribbon and a watermark image, then back. onActivityCreated must run
 * first: it finds the views, builds the ribbon and the shared update listener, creates the
 * CarouselZoom and sets the list adapter, and until then zoom and adapter are null. onKeyDown asks
 * getZoomLevel which way to go and calls zoomIn or zoomOut. CarouselZoom then calls the animation
 * callbacks here, which attach listeners to the zoomed carousel as it goes in and detach them as
 * it goes out.
 */
package com.valrebex.android.asb.carousel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;

import com.sileria.android.Tools;
import com.valrebex.android.asb.carousel.adapter.CarouselAdapter;
import com.valrebex.android.asb.carousel.adapter.CarouselListAdapter;
import com.valrebex.android.asb.carousel.handler.BaseBrowseListHandler;
import com.valrebex.android.asb.carousel.handler.CarouselViewUpdateListener;
import com.valrebex.android.asb.carousel.handler.CarouselZoom;
import com.valrebex.android.asb.carousel.handler.CarouselZoomAnimationCallback;
import com.valrebex.android.asb.carousel.list.BaseCarouselView;
import com.valrebex.android.asb.carousel.list.CarouselList;
import com.valrebex.android.asb.view.BreadCrumbRibbon;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.android.tv.view.CoverItemDetail;

/**
 * A list of carousels that zooms its selected row into a one-row carousel with details (CENTER, or RIGHT
 * at a row's end) and back (BACK, or LEFT at its start). The subclass builds the views: the list
 * ({@code android.R.id.list}), the one-row layout ({@code R.id.carousel_layout}) with its carousel frame
 * ({@code R.id.carousel_container}) and details ({@code R.id.carousel_item_detail}), and the watermark
 * ({@code R.id.image}).
 */
public abstract class BaseCarouselListFragment extends CarouselFragment implements CarouselZoomAnimationCallback {

    /**
     * Read once, in onActivityCreated, as the list's setItemsCanFocus flag, so later changes do
     * not reach the list.
     */
    protected boolean startWithItemFocusable;
    protected CoverItemDetail mItemDetailView;
    /**
     * Emptied of its R.id.carousel child in onActivityCreated and handed to CarouselZoom as the
     * frame for the zoomed carousel.
     */
    protected ViewGroup mCarouselFrame;
    protected CarouselList mList;

    /**
     * Added to the list only if set before onActivityCreated, and then as a header that cannot be
     * selected.
     */
    private View header;
    private CarouselListAdapter adapter;
    /**
     * Null until onActivityCreated, and getZoomLevel reports that as the list level.
     */
    private CarouselZoom zoom;
    /**
     * Optional; when it is null, a zoomed carousel gets only updateListener.
     */
    private BaseBrowseListHandler itemHandler;
    /**
     * One listener shared by every zoomed carousel; it drives the watermark image and the ribbon.
     */
    private CarouselViewUpdateListener updateListener;
    private BreadCrumbRibbon breadCrumb;

    public BaseCarouselListFragment() {
    }

    protected abstract CarouselListAdapter createAdapter();

    protected abstract void loadScreenData();

    /** The handler for delayed work; null for the main looper's. */
    protected abstract Handler getMainHandler();

    public abstract Drawable getFragmentBreadCrumbIconDrawable();

    public abstract boolean hasControl();

    /** A view above the rows; set it before {@link #onActivityCreated}. */
    public void setHeaderView(View view) {
        header = view;
    }

    /** The handler of the one-row carousel's selection, item list and focus. */
    public void setItemSelectedHandler(BaseBrowseListHandler handler) {
        itemHandler = handler;
    }

    public CarouselListAdapter getListAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        mList = (CarouselList) root.findViewById(android.R.id.list);
        RelativeLayout oneDLayout = (RelativeLayout) root.findViewById(R.id.carousel_layout);
        mCarouselFrame = (ViewGroup) root.findViewById(R.id.carousel_container);
        // The frame starts without its R.id.carousel child, and the zoomed row's carousel is later
        // shown in this frame.
        mCarouselFrame.removeView(mCarouselFrame.findViewById(R.id.carousel));
        mItemDetailView = (CoverItemDetail) root.findViewById(R.id.carousel_item_detail);

        breadCrumb = new BreadCrumbRibbon(getActivity());
        breadCrumb.setIconDrawable(getFragmentBreadCrumbIconDrawable());
        // The ribbon is built in code and pinned to the top left of the one-row layout at
        // UIFactory's margins.
        RelativeLayout.LayoutParams params = Tools.relativeParam(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_TOP, null);
        params.setMargins(UIFactory.leftMargin, UIFactory.topMargin, 0, 0);
        oneDLayout.addView(breadCrumb, params);
        // The one-row layout stays hidden until a zoom in.
        oneDLayout.setVisibility(View.GONE);
        updateListener = new CarouselViewUpdateListener((ImageSwitcher) root.findViewById(R.id.image), breadCrumb);

        Handler handler = getMainHandler();
        // A subclass may return null from getMainHandler, and then a Handler on the main looper is
        // used, so CarouselZoom always gets one.
        zoom = new CarouselZoom(mList, oneDLayout, mCarouselFrame, this, handler != null ? handler : new Handler(Looper.getMainLooper()));

        // The header goes in before setAdapter. With a header, the list wraps the adapter in a
        // HeaderViewListAdapter, which CarouselList.rows unwraps.
        if (header != null)
            mList.addHeaderView(header, null, false);
        mList.setItemsCanFocus(startWithItemFocusable);
        adapter = createAdapter();
        mList.setAdapter(adapter);
    }

    protected void fragmentShow() {
        // Images are enabled before the data load starts, and they are disabled again when the
        // fragment is hidden.
        adapter.enableImages();
        loadScreenData();
    }

    protected void fragmentHide() {
        adapter.disableImages();
    }

    protected CarouselZoom.TargetZoomState getZoomLevel() {
        // A null zoom means onActivityCreated has not run yet, so the list level is assumed.
        return zoom == null ? CarouselZoom.TargetZoomState.CAROUSEL_LIST : zoom.getState();
    }

    /**
     * Called after the selected row was zoomed into the one-row carousel, which is then in
     * {@link #mCarouselFrame}, or back.
     */
    protected void onZoomChanged(boolean zoomedIn) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when a zoom starts; every other case returns false and leaves the key
        // unconsumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                BaseCarouselView<?> carousel = mList == null ? null : mList.getSelectedCarousel();
                // Zooms in only from the list level, and only when a row is selected, its adapter
                // is a CarouselAdapter that says it is zoomable, and it has at least one item. An
                // empty row stays in the list.
                if (getZoomLevel() == CarouselZoom.TargetZoomState.CAROUSEL_LIST && carousel != null
                        && ((CarouselAdapter) carousel.getAdapter()).isZoomable() && carousel.getCount() > 0) {
                    zoom.zoomIn(carousel);
                    onZoomChanged(true);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (getZoomLevel() == CarouselZoom.TargetZoomState.ONE_D_LIST) {
                    zoom.zoomOut();
                    // After zooming out, the list's rows are refreshed, but only when the adapter
                    // is a BaseAdapter, the type that has notifyDataSetChanged.
                    if (adapter instanceof BaseAdapter)
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    onZoomChanged(false);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are never consumed here.
        return false;
    }

    @Override
    public void onCarouselZoomInAnimationStart(BaseCarouselView<?> view) {
        // The ribbon takes the row's title; the carousel's adapter must be a CarouselAdapter or
        // this cast throws.
        breadCrumb.setCategoryName(((CarouselAdapter) view.getAdapter()).getTitle());
        // Adding the listeners fires nothing, so the current selection is replayed to
        // updateListener when the animation ends.
        view.addItemSelectedListener(updateListener);
        view.addItemListListener(updateListener);
        // itemHandler also becomes the focus listener, replacing any the carousel had.
        if (itemHandler != null) {
            view.addItemSelectedListener(itemHandler);
            view.addItemListListener(itemHandler);
            view.setOnFocusChangeListener(itemHandler);
        }
    }

    @Override
    public void onCarouselZoomInAnimationEnd(BaseCarouselView<?> view) {
        int position = view.getSelectedItemPosition();
        // Skipped when nothing is selected (position -1), as in an empty carousel.
        if (position >= 0)
            updateListener.onItemSelected(view, view.getSelectedView(), position, view.getAdapter().getItemId(position));
        if (itemHandler != null)
            itemHandler.onReturnToMiniDetails(view);
    }

    @Override
    public void onCarouselZoomOutAnimationStart(BaseCarouselView<?> view) {
        view.removeItemSelectedListener(updateListener);
        view.removeItemListListener(updateListener);
        // When itemHandler is null these two removes find nothing, because zoom-in added it only
        // when it was set.
        view.removeItemSelectedListener(itemHandler);
        view.removeItemListListener(itemHandler);
        // Clears the focus listener whether or not itemHandler had set it.
        view.setOnFocusChangeListener(null);
    }

    @Override
    public void onCarouselZoomOutAnimationEnd(BaseCarouselView<?> view) {
    }
}
