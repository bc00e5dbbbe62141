package com.valrebex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a "selection" outline box, typically used around thumbnail views.
 */
public class ThumbnailOutline extends Primitive {
    /**
     * Constructs a new thumbnail outline view.
     * 
     * @param context The context.
     */
    public ThumbnailOutline(Context context) {
        super(context, Color.WHITE, false);
    }

    /**
     * Constructs a new thumbnail outline view.
     * 
     * @param context The context.
     * @param degrees The rotation angle; the bounds of the view will be
     *                increased to accommodate the rotated rectangle.
     */
    public ThumbnailOutline(Context context, float degrees) {
        // The rotating constructor switches to filled, because onDraw rotates only filled
        // outlines.
        this(context);
        setFilled(true);
        this.degrees = degrees;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The unrotated size is kept so render() can draw the box at its own size.
        int w = baseWidth = getMeasuredWidth();
        int h = baseHeight = getMeasuredHeight();
        if (degrees != 0) {
            // The square side is the diagonal, so any rotation fits, e.g. 30x40 gives 50x50.
            int diag = (int) Math.ceil(Math.sqrt(w * w + h * h));
            setMeasuredDimension(diag, diag);
        }
    }

    @Override
    protected void render(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);

        int cw = getMeasuredWidth();
        int ch = getMeasuredHeight();
        // Centres the base box in the enlarged view, e.g. 50 wide with base 30 gives x=10.
        int x = (cw - baseWidth) / 2;
        int y = (ch - baseHeight) / 2;
        Rect box = new Rect(x, y, x + baseWidth, y + baseHeight);
        
        if (isFilled()) {
            // Filled mode paints an opaque background before the outline.
            paint.setColor(0xFF3B3C40);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(box, paint);
        }
        
        // A 4 px opaque white stroke is drawn over any fill.
        int stroke = 4;
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(box, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // save/restore keeps the rotation from affecting later drawing on this canvas.
        canvas.save();

        if (isFilled() && degrees != 0) {
            float xx = getMeasuredWidth() / 2;
            float yy = getMeasuredHeight() / 2;
            canvas.rotate(degrees, xx, yy);
        }

        super.onDraw(canvas);

        canvas.restore();
    }

    private float degrees;
    private int baseWidth;
    private int baseHeight;
}
