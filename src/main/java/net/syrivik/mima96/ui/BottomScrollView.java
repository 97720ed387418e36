/*
 * Extends ScrollView so that each scroll change is passed to one optional listener, together with
 * the new vertical offset and a bottom-reached flag.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll with whether its content's bottom has been reached, for
 * loading the next page.
 */
public class BottomScrollView extends ScrollView {

    public interface ScrollToBottomListener {
        void onScrolledToBottom(boolean isBottom, int scrollY);
    }

    public ScrollToBottomListener scrollToBottomListener;

    public BottomScrollView(Context context) {
        super(context);
    }

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomLintener(ScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // ScrollView holds at most one child. With no child there is nothing to measure, so no
        // callback is made.
        if (scrollToBottomListener != null && getChildCount() > 0) {
            // The bottom counts as reached when the offset plus the view height covers the child.
            // For example, a 2000 px child in an 800 px view gives true from t = 1200. The
            // listener is called on every change, so it gets true again each time the view moves
            // while at the bottom.
            boolean isBottom = t + getHeight() >= getChildAt(0).getMeasuredHeight();
            scrollToBottomListener.onScrolledToBottom(isBottom, t);
        }
    }
}
