package com.valrebex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Simple rectangle shape with rounded corners.
 */
public class RoundedRectangle extends Primitive {
    /**
     * Constructs a new RoundedRectangle view.
     * 
     * @param context The context.
     * @param color The color to use.
     * @param filled <code>true</code> indicates a solid color; <code>false</code> indicates an outline.
     * @param radius The desired curvature for the corners.
     */
    public RoundedRectangle(Context context, int color, boolean filled, int radius) {
        super(context, color, filled);
        this.radius = radius;
    }

    /**
     * Gets the desired curvature for the corners.
     */
    public int getRoundingRadius() {
        return radius;
    }

    @Override
    protected void render(Canvas canvas, Paint paint) {
        // Anti-aliasing keeps the curved corners smooth and only affects this draw's Paint.
        paint.setAntiAlias(true);
        RectF box = new RectF(0, 0, getWidth(), getHeight());
        // The same radius is used for both axes, so corners are circular. It has no setter and
        // stays fixed after construction.
        canvas.drawRoundRect(box, radius, radius, paint);
    }

    private int radius;
}
