/*
 * A view group that draws a horizontal bar filled in proportion to progress over max, with a text
 * label over it showing an optional detail string and the percentage. update() stores the detail,
 * value and max, rebuilds the label text from getPercent(), and invalidates the inner bar view,
 * whose onDraw hands off to drawProgressBar(). onMeasure grows the height so the label fits with
 * gap padding above and below. onLayout places the bar in barLayout, or in the full bounds when
 * that is null, and centers the label vertically, starting gap pixels in from the bar's left edge.
 */
package com.valrebex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sileria.android.Kit;
import com.valrebex.android.lib.R;
import com.valrebex.android.style.StyleSheet;
import com.valrebex.api.support.StringUtils;

/** Simple horizontal progress bar. */
public class SimpleProgressBar extends ViewGroup {

    /** Constructs a new progress bar. */
    public SimpleProgressBar(Context ctx) {
        super(ctx);
        barColor = ctx.getResources().getColor(R.color.progress_bar);

        gap = Kit.px(5.0F);

        // Anonymous child whose drawing goes through drawProgressBar so subclasses can change the
        // painting; it calls invalidate() after every draw, which schedules another draw straight
        // away.
        bar = new View(ctx) {
            @Override protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                drawProgressBar(canvas);
                invalidate();
            }
        };
        addView(bar);

        detailLabel = new TextView(ctx);
        StyleSheet ss = new StyleSheet(ctx);
        ss.textStyles().progressBar().applyTo(detailLabel);
        addView(detailLabel);
    }

    /** Get the Max value. */
    public int getMax() {
        return maxValue;
    }

    /** Get the Progress Value. */
    public int getProgress() {
        return progressValue;
    }

    /**
     * Complete once progress reaches or passes max, so with a max of 0 or below the bar counts as
     * complete at once.
     */
    public boolean isComplete() {
        return getProgress() >= getMax();
    }

    /** Computes and format the percentages as a string. */
    public String getPercent() {
        // Values are widened to long so progress * 100 cannot overflow int; for example progress
        // 37 of max 80 gives 3700 / 80 = 46 after integer division, so "46%".
        long progress = getProgress();
        long max = getMax();
        String format = null;
        // With max at 0 or below no percent text is made and null is returned, which update()
        // treats as having no percent.
        if (max > 0)
        format = (max > 0 ? (int) (progress * 100 / max) : 0) + "%";
        return format;
    }

    /** Hides the progress detail label. */
    public void hideDetail() {
        detailLabel.setVisibility(View.GONE);
    }

    /** Update the Progress Value. */
    public void update(int value) {
        // Keeps the current max, and the two-argument form in turn reuses the stored detail text,
        // so only the value changes.
        update(value, getMax());
    }

    /** Update the Progress Value. */
    public void update(int value, int max) {
        update(detail, value, max);
    }

    /** Update the Progress Value and the detail text. */
    public void update(String detail, int value, int max) {
        this.detail = detail;
        this.progressValue = value;
        this.maxValue = max;

        String detailText = detail;
        String percent = getPercent();
        // The else binds to the inner if: the label is detail plus ", 46%" when both exist, only
        // the percent when detail is empty, and the detail alone, possibly null, when there is no
        // percent.
        if (StringUtils.notEmpty(percent))
        if (StringUtils.notEmpty(detail))
            detailText += ", " + percent;
        else
            detailText = percent;

        detailLabel.setText(detailText);
        // Invalidating the bar child makes its onDraw run drawProgressBar with the new values.
        bar.invalidate();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height start from the suggested minimums limited by the parent's specs; the
        // height is then raised so the detail label fits.
        int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        h = ensureHeight(h, detailLabel);
        setMeasuredDimension(w, h);
    }

    @Override protected int getSuggestedMinimumHeight() {
        return Kit.px(18.0F);
    }

    /**
     * Measures v at the size it wants and returns the larger of h and its height plus gap on both
     * sides; for example a 30 px label with a 5 px gap needs 40 px. A null view leaves h
     * unchanged, which the button check in VimeoProgressBar relies on.
     */
    protected int ensureHeight(int h, View v) {
        if (v != null) {
            v.measure(WRAP_SPEC, WRAP_SPEC);
            h = Math.max(h, v.getMeasuredHeight() + gap * 2);
        }
        return h;
    }

    /**
     * When the view already has a size it lays itself out again at once with those bounds; before
     * the first layout it falls back to invalidating and requesting a new layout pass.
     */
    @Override public void forceLayout() {
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0)
            layout(0, 0, w, h);
        else {
            invalidate();
            requestLayout();
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // Subclasses can set barLayout to shrink the bar inside the group; when it is null the bar
        // fills the whole bounds.
        Rect barLayout = this.barLayout != null ? this.barLayout // a subclass's own bounds
                : new Rect(0, 0, w, h);
        // The bar is only repositioned when the group's bounds changed.
        if (changed) bar.layout(barLayout.left, barLayout.top
                            , barLayout.right, barLayout.bottom);

        // The label runs from gap pixels right of the bar's left edge to the bar's right edge and
        // is centered in the whole group's height; for example h 40 and a 30 px label give top 5
        // and bottom 35.
        int descL = barLayout.left + gap;
        int descR = barLayout.right;
        int descW = descR - descL;
        detailLabel.measure(descW, WRAP_SPEC);
        int descH = detailLabel.getMeasuredHeight();
        int descT = (h - descH) / 2;
        int descB = descT + descH;
        detailLabel.layout(descL, descT, descR, descB);
    }

    protected void drawProgressBar(Canvas canvas) {
        Paint p = new Paint();
        long progress = getProgress();
        long max = getMax();

        int barW = bar.getWidth();
        int barH = bar.getHeight();

        long barPos = 0
           , preciseBarPos = 0;
        // Filled width is barW * progress / max in long arithmetic, set to the full width once
        // progress reaches max and to 0 when max is 0 or below; for example barW 200 with progress
        // 3 of 8 gives 600 / 8 = 75.
        if (max <= 0)
            preciseBarPos = 0;
        else
        if (progress >= max)
            preciseBarPos = barW;
        else
            preciseBarPos = barW * progress / max;

        // At zero width nothing is drawn, so only what lies beneath the bar shows.
        if (preciseBarPos > 0) {
            barPos = (int) preciseBarPos;
    
            p.setColor(barColor);
            p.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, barPos, barH, p);
            
            // The outline is drawn only when outlineColor has nonzero alpha and the stroke width
            // is positive, so with the defaults 0 and 1 it is skipped; its right and bottom edges
            // sit one pixel inside the fill.
            if (Color.alpha(outlineColor) > 0 && outlineStrokeWidth > 0) {
                p.setColor(outlineColor);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(outlineStrokeWidth);
                canvas.drawRect(0, 0, barPos - 1, barH - 1, p);
            }
        }
    }

    protected View bar;

    protected TextView detailLabel;
    private String detail;

    protected int maxValue = 100;
    protected int progressValue;
    /**
     * Starts from the progress_bar color resource; being public, callers can change it, and the
     * next draw uses it.
     */
    public int barColor;
    public int outlineColor = 0;
    public int outlineStrokeWidth = 1;

    /**
     * Bar bounds inside this group, null meaning the full bounds; subclasses set it before the
     * base onLayout runs.
     */
    protected Rect barLayout;
    /**
     * Padding in pixels from Kit.px(5.0F), used around the label and by subclasses for their own
     * spacing.
     */
    protected int gap;

    /** The measure spec of a child that takes the size it wants. */
    protected static final int WRAP_SPEC = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
}
