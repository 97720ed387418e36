/*
 * Collects all strokes into one Path. A touch down starts a new sub-path, moves and the lift add
 * line segments, and each change redraws the whole path. The signed flag turns true once a stroke
 * moves or ends, and turns false again only through clear.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: draws the finger's strokes. getSigstatus() tells whether anything has been
 * signed; draw(Canvas) renders the signature for export.
 */
public class SignatureView extends View {

    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean signed;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 4dp stroke, which is 12 pixels at density 3.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public boolean getSigstatus() {
        return signed;
    }

    /**
     * Wipes the signature.
     */
    public void clear() {
        path.reset();
        signed = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture, so vertical strokes draw
                // instead of scrolling the page.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                signed = true;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                signed = true;
                break;
            default:
                // Other actions, cancel included, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }
}
