/*
 * Gives single-pointer access to a MotionEvent: it reports one pointer with id 0, and getX or getY
 * for any index above 0 throws. create first tries the MultiTouchEvent subclass and falls back to
 * this class if loading it fails with VerifyError.
 */
package app.ui;

import android.view.MotionEvent;

/**
 * @Description 运动事件
 */
public class MotionEventWrapper {
    public static MotionEventWrapper create(MotionEvent event) {
        try {
            return new MultiTouchEvent(event);
        } catch (VerifyError ex) {
            return new MotionEventWrapper(event);
        }
    }

    public MotionEvent event;

    public MotionEventWrapper(MotionEvent event) {
        this.event = event;
    }

    public int getAction() {
        return event.getAction();
    }

    public int getPointerCount() {
        return 1;
    }

    public int getPointerId(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return 0;
    }

    public float getX() {
        return event.getX();
    }

    public float getX(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return getX();
    }

    public float getY() {
        return event.getY();
    }

    public float getY(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return getY();
    }

    public final void checkPointerIndex(int pointerIndex) {
        // Only positive indexes are rejected; 0 and negative values pass, so getX(-1) returns the
        // same value as getX().
        if (pointerIndex > 0) {
            throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
        }
    }
}
