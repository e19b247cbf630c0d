package com.a.a;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the flip.
 *
 */
public final class FlipAnimation extends Animation {
    private Camera camera;

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;

    /**
     * Creates a new instance of FlipAnimation.
     *
     * @param fromDegrees Initial rotation, in degrees.
     * @param toDegrees   Final rotation, in degrees.
     * @param centerX     Horizontal center of the animation.
     * @param centerY     Vertical center of the animation.
     */
    public FlipAnimation(final float fromDegrees, final float toDegrees, final float centerX, final float centerY) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;

        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    protected final void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        final float degrees = this.fromDegrees + ((this.toDegrees - this.fromDegrees) * interpolatedTime);
        final float cX = this.centerX;
        final float cY = this.centerY;
        final Camera cam = this.camera;
        final Matrix matrix = transformation.getMatrix();
        cam.save();
        cam.rotateY(degrees);
        cam.getMatrix(matrix);
        cam.restore();
        matrix.preTranslate(-cX, -cY);
        matrix.postTranslate(cX, cY);
    }

    @Override
    public final void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }
}
