/*
 * Extends ViewPager with one flag that gates both touch handlers. When the flag is false, neither
 * handler calls the ViewPager code, so a drag never starts.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; pages can still be changed from code.
 */
public class BaseViewPager extends ViewPager {

    /**
     * The flag is public, so it can be set directly as well as through the setter. Either way it
     * takes effect from the next touch event.
     */
    public boolean scrollable = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the touch to the child views, so controls inside the pages
        // still respond while swiping is off.
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
