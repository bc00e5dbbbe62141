/*
 * A variant of SimpleProgressBar that sits on a background drawable, stretches an image behind the
 * bar and can hold a button at its right edge. Instead of filling the part already done,
 * drawProgressBar paints barColor over the part not yet reached, from the progress point to the
 * right end. onLayout places the button, sets barLayout to the space left of it inset by gap, then
 * runs the base layout so the bar and label land there.
 */
package com.valrebex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sileria.android.Kit;
import com.valrebex.android.lib.R;

/** Vimeo style progress bar. */
public class VimeoProgressBar extends SimpleProgressBar {

    /** Constructs a new progress bar. */
    public VimeoProgressBar(Context ctx) {
        super(ctx);
        barColor = 0xAAFFFFFF;

        setBackgroundResource(R.drawable.nav_bar_bg);
        
        background = new ImageView(ctx);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        background.setImageResource(R.drawable.progressbar);
        // Index 0 makes the image the first child, so it is drawn beneath the bar and label.
        addView(background, 0);
    }

    /** Sets an associated button. */
    public void setButton(Button toButton) {
        // The old button is removed before the new one is added; passing null just removes it.
        if (button != null) removeView(button);
        button = toButton;
        if (button != null) addView(button);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return Kit.px(50.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is grown further so the button, if one is set, fits with gap above and below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        h = ensureHeight(h, button);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base layout runs here with the previous barLayout and again at the end with the one
        // computed below.
        super.onLayout(changed, l, t, r, b);

        int w = r - l;
        int h = b - t;
        int buttonX = w;

        if (button != null) {
            button.measure(WRAP_SPEC, WRAP_SPEC);
            int buttonW = button.getMeasuredWidth();
            int buttonH = button.getMeasuredHeight();
            // The button is right-aligned gap pixels from the edge and vertically centered;
            // without a button buttonX stays at w, so the bar reaches w - gap.
            buttonX = w - buttonW - gap;
            int buttonY = (h - buttonH) / 2;
            if (changed)
                button.layout(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH);
        }

        if (changed && background != null) {
            background.measure(w, h);
            background.layout(gap, gap, buttonX - gap, h - gap);
        }

        // Bar area is inset by gap on every side and ends gap pixels before the button.
        barLayout = new Rect(gap, gap, buttonX - gap, h - gap);
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void update(String detail, int value, int max) {
        update(detail, value, max, false);
    }

    /**
     * hideBarBg hides the stretched background image, and any call with false shows it again.
     */
    public void update(String detail, int value, int max, boolean hideBarBg) {
        super.update(detail, value, max);

        if (hideBarBg)
            background.setVisibility(View.GONE);
        else
            background.setVisibility(View.VISIBLE);

        invalidate();
    }

    @Override
    protected void drawProgressBar(Canvas canvas) {
        Paint p = new Paint();
        long progress = getProgress();
        long max = getMax();

        int barW = bar.getWidth();
        int barH = bar.getHeight();

        // Unlike the base class, a max of 0 or below gives full width, so nothing is covered; for
        // example barW 200 with progress 1 of 4 gives barPos 50 and the band from 50 to 200 is
        // painted.
        long preciseBarPos
          = (max <= 0) ? barW
          : (progress >= max) ? barW
          : barW * progress / max
          ;
        int barPos = (int) preciseBarPos;
        p.setColor(barColor);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRect(barPos, 0, barW, barH, p);
    }

    private Button button;
    protected int progressValue;
    protected int maxValue = 100;
    private ImageView background;
}
