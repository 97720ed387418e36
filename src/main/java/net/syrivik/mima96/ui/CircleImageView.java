/*
 * Draws the image clipped to a circle and, when borderAngle is above 0, strokes an orange arc
 * around it. The image is shrunk by the stroke width so the arc does not cover it.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar. setBorderAngle draws a progress arc round it, clockwise from the top, such as the
 * completeness of the profile.
 */
public class CircleImageView extends ImageView {

    /**
     * Arc length in tenths of a degree: 3600 is the full circle.
     */
    public int borderAngle;
    public final Path clipPath = new Path();
    public final RectF arcBounds = new RectF();
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 dp converted to pixels: on a screen density of 3, the stroke is 6 px wide.
        borderWidth = 2 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setColor(Color.parseColor("#FE9955"));
    }

    public void setBorderAngle(int angle) {
        // Clamps the angle to 0..3600, so 4000 becomes 3600 and -5 becomes 0. invalidate then
        // schedules a redraw.
        this.borderAngle = Math.max(0, Math.min(3600, angle));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Uses the smaller half-side, so the circle fits inside a view that is not square.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        // While an arc is shown, the image circle shrinks by the full stroke width so the image
        // stays inside the ring. At angle 0 the image fills the whole circle.
        clipPath.addCircle(cx, cy, radius - (borderAngle > 0 ? borderWidth : 0), Path.Direction.CW);
        // Saving and restoring confines the clip to the image, so the arc drawn afterwards is not
        // cut off.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderAngle > 0) {
            float half = borderWidth / 2;
            // Inset by half the stroke, because the stroke is centred on this oval. In a 100 px
            // view with a 4 px stroke, the oval runs from 2 to 98, so the stroke stays within 0 to
            // 4 px of each edge.
            arcBounds.set(cx - radius + half, cy - radius + half, cx + radius - half, cy + radius - half);
            // Starts at -90 degrees, which is the top, and sweeps clockwise borderAngle / 10
            // degrees. For example, 900 gives a quarter circle ending at the right side.
            canvas.drawArc(arcBounds, -90, borderAngle / 10f, false, borderPaint);
        }
    }
}
