package com.valrebex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Base class making it easier to draw primitive geometric shapes like
 * rectangles, ovals and such.
 */
public abstract class Primitive extends View {
    /**
     * Constructs a new Primitive drawing canvas.
     * 
     * @param context The context.
     * @param color The color to use.
     * @param filled <code>true</code> indicates a solid color; <code>false</code> indicates an outline.
     */
    public Primitive(Context context, int color, boolean filled) {
        // The subclass render() reads these fields, so both are set before the first draw.
        super (context);
        this.color = color;
        this.filled = filled;
    }

    /**
     * Overrides {@link View#onDraw(Canvas) View.onDraw()}.
     * <p>Derived classes should override {@link #render(Canvas, Paint) Primitive.render()} instead.
     * @param c The canvas to draw on.
     */
    @Override
    public void onDraw(Canvas c) {
        // A fresh Paint on every draw, so changes render() makes to it never carry over to the
        // next frame.
        Paint paint = new Paint();
        paint.setColor(color);
        // Filled maps to FILL and outline maps to STROKE.
        paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        render(c, paint);
    }
    /**
     * This method should be overridden by derived classes to draw on canvas.
     * @param canvas The canvas to draw on.
     * @param paint A pre-filled paint object to use when drawing.
     */
    protected abstract void render(Canvas canvas, Paint paint);

    /** Get the current color to paint with. */
    public int getColor() { return color; }
    /** Set the current color to paint with. */
    public void setColor(int color) { this.color = color; invalidate(); }

    /** Get the current state; solid or outline. */
    public boolean isFilled() { return filled; }
    /** Set the current state; solid or outline. */
    public void setFilled(boolean filled) { this.filled = filled; invalidate(); }

    private int color;
    private boolean filled;
}
