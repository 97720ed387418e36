/*
 * Intercepts a drag once it is mostly horizontal and beyond the touch slop. onTouchEvent then
 * moves the content view's translationX between minus the delete button's width and 0. On release
 * the row animates to fully open or fully closed, and records or clears itself in the shared
 * SwipeDeleteManager. With fewer than two children the row falls back to plain FrameLayout
 * behaviour.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.ui.SwipeDeleteManager;

/**
 * List row that slides left to uncover its delete button. The first child is the delete button
 * (at the right edge, behind), the second the row's content. Only one row is open at a time:
 * opening one closes the row SwipeDeleteManager holds.
 */
public class SwipeDeleteItem extends FrameLayout {

    public float downX, downY;
    /**
     * Content translation at the down event, so dragging an already open row continues from where
     * it sits.
     */
    public float startTranslation;
    public boolean dragging;
    public int touchSlop;

    public SwipeDeleteItem(Context context) {
        this(context, null);
    }

    public SwipeDeleteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getDeleteView() {
        return getChildAt(0);
    }

    public View getContentView() {
        return getChildAt(1);
    }

    public final int getDeleteWidth() {
        // The width is 0 before layout, so opening and dragging move nothing until the button has
        // been laid out.
        return getDeleteView() == null ? 0 : getDeleteView().getWidth();
    }

    public void open() {
        SwipeDeleteManager manager = SwipeDeleteManager.getInstance();
        // Closes any other open row before this one opens.
        if (manager.hasOpenItem() && !manager.isOpenItem(this)) {
            manager.closeOpenItem();
        }
        // Translating by minus the button's width uncovers exactly the button at the right edge.
        getContentView().animate().translationX(-getDeleteWidth()).setDuration(150).start();
        manager.setOpenItem(this);
    }

    public void close() {
        if (getContentView() != null) {
            getContentView().animate().translationX(0).setDuration(150).start();
        }
        // Clears the manager only when it holds this row, so another open row stays recorded.
        if (SwipeDeleteManager.getInstance().isOpenItem(this)) {
            SwipeDeleteManager.getInstance().clearItem();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = getContentView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Claims the gesture only when horizontal travel beats both the slop and the
                // vertical travel, so vertical list scrolling still works.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Stops the list from intercepting for the rest of this drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = startTranslation + ev.getX() - downX;
                // Example with a 200-pixel button: an open row starts at -200, and a finger moving
                // right 50 gives -150. Moving further left stays at -200, and moving right past
                // the start stays at 0.
                translation = Math.max(-getDeleteWidth(), Math.min(0, translation));
                getContentView().setTranslationX(translation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the button's width the row stays open.
                if (-getContentView().getTranslationX() > getDeleteWidth() / 2f) {
                    open();
                } else {
                    close();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
