/*
 * Builds one child per adapter item and lays the children edge to edge from x = 0. The whole view
 * is moved with scrollTo, and child views are never recycled. Every touch goes through normal
 * dispatch first and then through a GestureDetector, whose drag, fling and tap callbacks change
 * scrollX or hit-test the children. onLayout computes maxScrollX, which clamp, the fling bounds
 * and setSelection all rely on, so before the first layout any scroll is pinned at 0. Each data
 * change rebuilds every child through fillViews.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls and flings sideways, for category tabs and photo
 * thumbnails. Taps reach the OnItemClickListener; setSelection scrolls the item into view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * The adapter whose items become the children. Child index i equals adapter position i because
     * fillViews adds every item in order.
     */
    public ListAdapter adapter;
    public Scroller scroller;
    public GestureDetector gestureDetector;
    /**
     * Largest allowed scrollX, set in onLayout: total child width minus the view's width, never
     * negative. Example: three children 120 wide in a 300-pixel view give 60.
     */
    public int maxScrollX;
    /**
     * Registered on the current adapter so that any data change rebuilds all the children.
     */
    public final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling, so a new touch catches the list where it currently is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous position minus the current one, so a finger moving
                // left gives a positive value and increases scrollX. clamp keeps the result within
                // 0..maxScrollX.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has negative velocity but must move
                // toward larger scrollX. computeScroll then advances the animation frame by frame.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap into content coordinates, because children keep their laid-out
                // positions whatever the scroll. With scrollX 200, a tap at x 50 hits the child
                // covering 250.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches from the old adapter first, so its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // New data always starts scrolled to the beginning.
        scrollTo(0, 0);
        fillViews();
    }

    public final void fillViews() {
        // Every child is discarded and created afresh. The in-layout add and remove calls avoid a
        // layout request per view; the single requestLayout at the end covers them all.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without their own params get their natural width and the full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge, as far as the list allows.
     */
    @Override
    public void setSelection(final int position) {
        // Posted so it runs after pending layout, when children have positions and maxScrollX is
        // current. An out-of-range position does nothing.
        post(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < getChildCount()) {
                    scroller.forceFinished(true);
                    scrollTo(clamp(getChildAt(position).getLeft()), 0);
                }
            }
        });
    }

    public final int clamp(int x) {
        return Math.max(0, Math.min(maxScrollX, x));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the list's height as an upper bound, or no bound when the parent imposes
        // none.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A positive fixed width is kept exactly; otherwise the child takes its natural width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Width is whatever the parent offers; height is the tallest child, resolved against the
        // parent's spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // If the content shrank, scrollX may now lie past the end, and the next lines pull it
        // back.
        maxScrollX = Math.max(0, x - (right - left));
        if (getScrollX() > maxScrollX) {
            scrollTo(maxScrollX, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw while a fling is active. postInvalidate asks for the next frame
        // until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first. The detector sees every event too, because the
        // non-short-circuit |= always evaluates it, so a drag that starts on a child still scrolls
        // the list.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
}
