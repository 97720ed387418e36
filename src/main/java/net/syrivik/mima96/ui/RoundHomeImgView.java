/*
 * Clips the image's drawing to a rounded rectangle the size of the view. The path is rebuilt on
 * each draw, so it follows size changes.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners, for the home and course cards.
 */
public class RoundHomeImgView extends ImageView {

    /**
     * Corner radius in pixels, 8dp by default.
     */
    public float radius;
    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();

    public RoundHomeImgView(Context context) {
        this(context, null);
    }

    public RoundHomeImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Derived from screen density, so at density 2 the radius is 16 pixels.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restoreToCount undo the clip after the image is drawn, so later drawing on this
        // canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
