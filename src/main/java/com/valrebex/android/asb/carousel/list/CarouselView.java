package com.valrebex.android.asb.carousel.list;

import android.content.Context;
import android.util.AttributeSet;

import com.valrebex.android.asb.carousel.adapter.CarouselItemAdapter;
import com.valrebex.android.tv.UIFactory;

/**
 * A carousel of Vimeo items: a row of the home screen, or the one-row carousel when zoomed in.
 */
public class CarouselView extends BaseCarouselView<CarouselItemAdapter> {

    public CarouselView(Context ctx) {
        this(ctx, null);
    }

    public CarouselView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /**
     * Zooms the carousel in (the one-row carousel) or out (a row of the list): the scale of the unselected
     * items follows, and the items hear of it.
     */
    public void setZoomState(boolean zoomedIn) {
        zoomed = zoomedIn;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ItemRenderer)
                ((ItemRenderer) getChildAt(i)).onZoomChanged(zoomedIn);
        }
        setUnselectedItemScale(zoomedIn ? UIFactory.coverScaleZoom : UIFactory.coverScaleList);
        requestLayout();
    }
}
