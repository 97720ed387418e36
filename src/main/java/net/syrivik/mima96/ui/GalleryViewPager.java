package net.syrivik.mima96.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of zoomable photos. currentView is the photo of the page shown, kept by the adapter;
 * while it is zoomed in, drags pan the photo instead of turning the page.
 */
public class GalleryViewPager extends ViewPager {

    public TouchImageView currentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (currentView != null && currentView.scale > 1f) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
