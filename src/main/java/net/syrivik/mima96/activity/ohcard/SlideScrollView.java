/*
 * A horizontal scroll view that passes each scroll position change to an optional listener and can
 * be locked against touch scrolling. setSlide switches the lock, and setScrollChangedListener
 * installs the listener that TarotSelectionView-style callers use to follow the scroll offset.
 */
package net.syrivik.mima96.activity.ohcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class SlideScrollView extends HorizontalScrollView {
    /**
     * Optional. When it is null, scroll changes are only handled by the base class.
     */
    public ScrollListener scrollListener;
    public boolean slideEnabled = true;

    public interface ScrollListener {

        void onScrolled(int left, int top, int oldLeft, int oldTop);
    }

    public SlideScrollView(Context context) {
        super(context);
    }

    public SlideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // The base class runs first, so the listener is notified only after the view has handled
        // the new offset itself.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollListener != null) {
            scrollListener.onScrolled(left, top, oldLeft, oldTop);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When sliding is disabled, returning false reports the touch as unhandled, so drags and
        // flings never reach the HorizontalScrollView scrolling logic.
        if (slideEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setScrollChangedListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setSlide(boolean enabled) {
        slideEnabled = enabled;
    }
}
