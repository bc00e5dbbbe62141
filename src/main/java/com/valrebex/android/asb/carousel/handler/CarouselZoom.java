/*
 * Moves one carousel between its row in the carousel list and a frame in the one-row layout, and
 * switches which of the two layouts shows. zoomIn and zoomOut share the zoomed carousel and the
 * target state: zoomIn sets both, and zoomOut reads the carousel zoomIn kept, so it must follow a
 * zoomIn. Each switch fades the incoming layout over the same duration, then posts the end
 * callback after that duration.
 */
package com.valrebex.android.asb.carousel.handler;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.valrebex.android.asb.carousel.list.BaseCarouselView;
import com.valrebex.android.asb.carousel.list.CarouselList;
import com.valrebex.android.tv.R;

/**
 * Zooms a row of the carousel list into the one-row carousel, and back: the row's carousel moves into the
 * carousel frame while the list hides and the one-row layout fades in, and the reverse.
 */
public class CarouselZoom {

    public enum TargetZoomState { CAROUSEL_LIST, ONE_D_LIST }

    private final CarouselList list;
    private final View oneDLayout;
    private final ViewGroup carouselFrame;
    private final CarouselZoomAnimationCallback callback;
    private final Handler handler;
    private final int duration;
    /**
     * Starts on the list, since no carousel is in the frame until zoomIn.
     */
    private TargetZoomState state = TargetZoomState.CAROUSEL_LIST;
    private BaseCarouselView<?> zoomed;

    public CarouselZoom(CarouselList list, View oneDLayout, ViewGroup carouselFrame, CarouselZoomAnimationCallback callback, Handler handler) {
        this.list = list;
        this.oneDLayout = oneDLayout;
        this.carouselFrame = carouselFrame;
        this.callback = callback;
        this.handler = handler;
        // Read once; both the fades and the delayed end callbacks use it, so each end callback
        // lands when its fade finishes.
        this.duration = list.getResources().getInteger(R.integer.zoom_list_duration_ms);
    }

    public TargetZoomState getState() {
        return state;
    }

    public void zoomIn(final BaseCarouselView<?> carousel) {
        state = TargetZoomState.ONE_D_LIST;
        zoomed = carousel;
        callback.onCarouselZoomInAnimationStart(carousel);
        ((ViewGroup) carousel.getParent()).removeView(carousel);
        carouselFrame.addView(carousel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Puts the selected item at the one-row start: with a start of 200px and a selection
        // offset of 50px, the carousel sits at 150px.
        carousel.setTranslationX(list.getResources().getDimensionPixelSize(R.dimen.carousel_1d_starting_x) - carousel.getSelectionOffset());
        list.setVisibility(View.GONE);
        fadeIn(oneDLayout);
        carousel.requestFocus();
        // A later zoomIn or zoomOut replaces the zoomed carousel, so this end callback is dropped
        // for any carousel that is no longer the zoomed one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (zoomed == carousel) // not zoomed out in the meantime
                    callback.onCarouselZoomInAnimationEnd(carousel);
            }
        }, duration);
    }

    /** Takes the carousel out of the one-row layout; the list puts it back into its row when it lays out. */
    public void zoomOut() {
        final BaseCarouselView<?> carousel = zoomed;
        state = TargetZoomState.CAROUSEL_LIST;
        zoomed = null;
        callback.onCarouselZoomOutAnimationStart(carousel);
        carouselFrame.removeView(carousel);
        // Offsets by the tombstone width plus the item spacing, less the selection offset.
        carousel.setTranslationX(list.getResources().getDimensionPixelSize(R.dimen.tombstone_width) - carousel.getSelectionOffset() + carousel.getSpacing());
        oneDLayout.setVisibility(View.GONE);
        fadeIn(list);
        list.requestFocus();
        // Unlike zoomIn, this callback always runs, even if a new zoomIn comes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onCarouselZoomOutAnimationEnd(carousel);
            }
        }, duration);
    }

    private void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        // Resets alpha to zero first, so the fade always starts from invisible.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration);
    }
}
