package com.valrebex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Simple filled or outlined rectangle shape.
 */
public class Rectangle extends Primitive {
    /**
     * Constructs a new Rectangle view.
     * 
     * @param context The context.
     * @param color The color to use.
     * @param filled <code>true</code> indicates a solid color; <code>false</code> indicates an outline.
     */
    public Rectangle(Context context, int color, boolean filled) {
        super(context, color, filled);
    }

    /**
     * The box covers the whole view, and an outline stroke is centred on its edges.
     */
    @Override
    protected void render(Canvas canvas, Paint paint) {
        RectF box = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRect(box, paint);
    }
}
