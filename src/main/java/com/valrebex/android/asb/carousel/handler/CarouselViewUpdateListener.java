/*
 * Keeps a bread-crumb ribbon and a blurred watermark image in step with the selected item of a
 * carousel. Both a new selection and a swap of the list's adapter first update the ribbon's count
 * (and, for a selection, its index), then go through updateUI. updateUI redraws the ribbon and
 * loads the selected item's thumbnail into the watermark. Either view may be null, and each null
 * one is skipped.
 */
package com.valrebex.android.asb.carousel.handler;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageSwitcher;

import com.sileria.util.Utils;
import com.valrebex.android.asb.carousel.list.ItemRenderer;
import com.valrebex.android.asb.view.BreadCrumbRibbon;
import com.valrebex.android.tv.Toolkit;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.android.tv.adapters.ImageBlurFilter;
import com.valrebex.api.model.VimeoItem;

/**
 * A generic CarouselViewUpdateListener that will update associated bread crumb ribbon, and blur the watermark image.
 *
 */
public class CarouselViewUpdateListener implements AdapterView.OnItemSelectedListener, ItemListListener {
    private final ImageBlurFilter blur;
    private BreadCrumbRibbon breadCrumb;
    private ImageSwitcher watermark;

    /**
     * CTOR
     * @param watermark    The background image switcher for the watermark.
     * @param breadCrumbRibbon The ribbon to update.
     */
    public CarouselViewUpdateListener(ImageSwitcher watermark, BreadCrumbRibbon breadCrumbRibbon) {
        this.watermark = watermark;
        breadCrumb = breadCrumbRibbon;

        // blur exists exactly when watermark does, and updateWatermark checks watermark first, so
        // blur is never used while null.
        blur = watermark == null ? null : new ImageBlurFilter(watermark);
    }

    @Override
    public void onItemSelected(AdapterView<?> carousel, View view, int position, long id) {
        if(breadCrumb != null) {
            // The row id, cast to int, is used as the index in the category, not the position.
            breadCrumb.setItemIndexInCategory((int)id);
            breadCrumb.setNumTitlesInCategory(carousel.getAdapter().getCount());
        }

        updateUI(view);
    }

    private void updateWatermark(View view) {
        if(watermark != null && view instanceof ItemRenderer) {
            VimeoItem item = ((ItemRenderer)view).getItem();
            if(item != null) {
                // The fetched image is handed to blur as its receiver, not set on the watermark
                // directly.
                String url = item.getThumbnailUrl(UIFactory.thumbWidth, UIFactory.thumbHeight);
                if(!Utils.isEmpty(url)) {
                    Toolkit.getCache().get(url, UIFactory.thumbOpt, blur);
                }
                else {
                    // no thumbnail, clear the watermark
                    blur.setBitmapLater(null);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onItemListChanged(AdapterView<?> itemList) {
        if(breadCrumb != null) {
            breadCrumb.setNumTitlesInCategory(itemList.getAdapter().getCount());
        }

        // Only the count changes here, since the selection index is kept. A null selected view
        // leaves the watermark unchanged, because null fails the instanceof check.
        updateUI(itemList.getSelectedView());
    }



    /**
     * Update the ribbon and the watermark
     */
    protected void updateUI(View selected) {
        if(breadCrumb != null && breadCrumb.getVisibility() == View.VISIBLE) {
            breadCrumb.displayUiNavigationState();
        }

        updateWatermark(selected);
    }
}
