/*
 * Forwards pointer count, pointer id and per-index coordinates to the wrapped MotionEvent without
 * the base class's index check, so an out-of-range index fails however MotionEvent handles it.
 */
package app.ui;

/**
 * @Description 多点触控事件
 */
public class MultiTouchEvent extends MotionEventWrapper {
    public MultiTouchEvent(android.view.MotionEvent event) {
        super(event);
    }

    @Override
    public int getPointerCount() {
        return event.getPointerCount();
    }

    @Override
    public int getPointerId(int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    @Override
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
