/*
 * Shows a drawable through a two-part matrix: baseMatrix fits and centres it in the view, and
 * zoomMatrix holds the user's pinch zoom and one-finger pan on top of it. fitImage rebuilds the
 * base whenever the size or the drawable changes. onScale and ACTION_MOVE edit zoomMatrix.
 * applyMatrix multiplies the two into drawMatrix and hands the result to the ImageView. scale
 * mirrors the scale held in zoomMatrix, so the clamping and the pan check never need to read the
 * matrix.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen photo that zooms with two fingers (1x to 4x) and pans with one; reset() brings back
 * the fitted picture.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound for scale, as a multiple of the fitted size.
     */
    public static final float MAX_SCALE = 4f;

    public final Matrix baseMatrix = new Matrix();
    /**
     * Applied after baseMatrix, so its scale pivots and pan offsets are in view pixels. It is
     * identity whenever scale is 1.
     */
    public final Matrix zoomMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public float scale = 1f;
    /**
     * Previous touch point, so each move pans by the delta since the last event.
     */
    public float lastX, lastY;
    public ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type makes the ImageView draw with the matrix given to
        // setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the wanted total, e.g. scale 3.5 with factor 1.5 gives 5.25, capped to 4.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                // The factor is recomputed as 4 / 3.5 ≈ 1.143, so the scale in zoomMatrix stays
                // equal to scale.
                factor = target / scale;
                scale = target;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (scale <= 1f) {
                    // Back at 1x this drops any pan as well, so the picture returns exactly to its
                    // fitted place.
                    zoomMatrix.reset();
                }
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Back to the picture fitted in the view, unzoomed.
     */
    public void reset() {
        scale = 1f;
        zoomMatrix.reset();
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable set by the superclass constructor arrives before the field initializers run,
        // while zoomMatrix is still null.
        if (zoomMatrix != null) {
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the base is refitted here; the user's zoom and pan are kept.
        fitImage();
    }

    public final void fitImage() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // With no drawable, no layout yet, or no intrinsic size, the base stays identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // Takes the smaller ratio so the whole image fits. Example: a 1080x1920 view and a
            // 2000x1000 image give min(0.54, 1.92) = 0.54, so the image becomes 1080x540 and is
            // shifted down by (1920 - 540) / 2 = 690.
            float fit = Math.min(getWidth() / dw, getHeight() / dh);
            baseMatrix.postScale(fit, fit);
            baseMatrix.postTranslate((getWidth() - dw * fit) / 2, (getHeight() - dh * fit) / 2);
        }
        applyMatrix();
    }

    public final void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when the move is
        // checked.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // Updated even when no pan happens, so a pan that starts after a pinch does not
                // jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Long clicks and clicks still reach their listeners.
        super.onTouchEvent(event);
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }
}
