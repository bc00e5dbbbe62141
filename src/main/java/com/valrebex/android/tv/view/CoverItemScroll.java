/*
 * One row of the home screen, built entirely in the constructor. The carousel fills the row's
 * width, with a gap of padding above and below. The tombstone is a fixed-size title box added
 * after the carousel, so it is drawn over the carousel's items. setZoomable hides or shows the
 * tombstone, and showTombstone sets its text and keeps it on top.
 */
package com.valrebex.android.tv.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrebex.android.asb.carousel.list.CarouselView;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;

/**
 * One row of the home screen: a tombstone with the row's title, and its carousel.
 */
public class CoverItemScroll extends RelativeLayout {

    private final TextView tombstone;

    public CoverItemScroll(Context ctx) {
        super(ctx);
        setPadding(0, UIFactory.gap, 0, UIFactory.gap);
        CarouselView carousel = new CarouselView(ctx);
        carousel.setId(R.id.carousel);
        // Added first, so children added later, such as the tombstone, draw above it.
        addView(carousel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tombstone = new TextView(ctx);
        tombstone.setId(R.id.tombstone);
        tombstone.setTypeface(UIFactory.font);
        tombstone.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIFactory.textBig);
        tombstone.setTextColor(UIFactory.fg);
        tombstone.setGravity(Gravity.CENTER_VERTICAL);
        tombstone.setPadding(UIFactory.pad, 0, UIFactory.pad, 0);
        tombstone.setBackgroundColor(UIFactory.bg);
        LayoutParams params = new LayoutParams(UIFactory.tombstoneWidth, UIFactory.tombstoneHeight);
        // With no horizontal rule it sits at the row's left edge, centered vertically within the
        // padded row.
        params.addRule(CENTER_VERTICAL);
        addView(tombstone, params);
    }

    /** A row that does not zoom has no tombstone. */
    public void setZoomable(boolean zoomable) {
        // GONE rather than INVISIBLE, so a hidden tombstone takes no layout space.
        tombstone.setVisibility(zoomable ? VISIBLE : GONE);
    }

    /** Shows the row's title, over the carousel's items. */
    public void showTombstone(String title) {
        tombstone.setText(title);
        // Moves the tombstone to the end of the child list, so it is drawn last, above the
        // carousel.
        tombstone.bringToFront();
    }
}
