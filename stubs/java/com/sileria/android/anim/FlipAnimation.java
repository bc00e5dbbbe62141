// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sileria.util.Orientation;

/**
 * Rotates a view in 3D around an axis through (centerX, centerY): the X axis for VERTICAL, the Y axis for HORIZONTAL.
 */
public class FlipAnimation extends Animation {

    private final float fromDegrees, toDegrees, centerX, centerY;
    private final Orientation axis;
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, Orientation axis) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.axis = axis;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        if (axis == Orientation.VERTICAL)
            camera.rotateX(degrees);
        else
            camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
