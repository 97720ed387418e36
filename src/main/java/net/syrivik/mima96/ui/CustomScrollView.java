/*
 * Extends ScrollView so that each scroll change is passed to one optional listener. Each change
 * reports the raw offsets, then whichever edge it has reached, with the top tested first.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position and when its top or its content's end is reached.
 */
public class CustomScrollView extends ScrollView {

    public interface OnScrollListener {
        /**
         * Every method has an empty default body, so a listener overrides only the callbacks it
         * needs.
         */
        default void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        }

        default void onScrollToStart() {
        }

        default void onScrollToEnd() {
        }
    }

    /**
     * Adds nothing of its own, so a listener of this type is accepted wherever an OnScrollListener
     * is.
     */
    public interface OnScrollChangeListener extends OnScrollListener {
    }

    public OnScrollListener onScrollListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (onScrollListener == null) {
            return;
        }
        // Fires on every move, before the edge callbacks.
        onScrollListener.onScrollChanged(this, x, y, oldx, oldy);
        // The top is tested first. When the content fits inside the view and y stays 0, only
        // onScrollToStart fires, never onScrollToEnd. Otherwise the end counts as reached when y
        // plus the view height covers the child, for example y = 1200 for a 2000 px child in an
        // 800 px view.
        if (y <= 0) {
            onScrollListener.onScrollToStart();
        } else if (getChildCount() > 0 && y + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            onScrollListener.onScrollToEnd();
        }
    }
}
