/*
 * Wraps a single inflated child between a header bar inserted at index 0 and a footer bar appended
 * after it. Both bars start hidden behind negative margins equal to barHeight.
 * onInterceptTouchEvent claims a vertical drag once it passes the touch slop with the content at
 * the matching end, and records pullDirection. onTouchEvent then moves that bar's margin by half
 * the finger's travel, and on release either starts a refresh or hides the bar. While refreshing
 * is true nothing is intercepted, until the listener calls the matching completion method.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical layout round one list or scroll view: pulled down at the top it refreshes through the
 * header listener, pulled up at the bottom it loads more through the footer listener. The
 * listeners end each with onHeaderRefreshComplete or onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public OnHeaderRefreshListener onHeaderRefreshListener;
    public OnFooterRefreshListener onFooterRefreshListener;
    public LinearLayout headerView;
    public LinearLayout footerView;
    public TextView headerText;
    public TextView footerText;
    /**
     * Height of each bar in pixels (50dp, so 100 pixels at density 2). It is also the half-travel
     * pull that triggers a refresh.
     */
    public int barHeight;
    /**
     * Minimum travel before a drag counts as a pull rather than a tap.
     */
    public int touchSlop;
    public float lastY;
    /**
     * Y of the ACTION_DOWN. Pull distance is always measured from here; lastY is not read by this
     * code.
     */
    public float downY;
    /**
     * 1 while the header is pulled, -1 while the footer is, 0 otherwise.
     */
    public int pullDirection;
    /**
     * True from a triggered refresh until its completion call. It blocks both interception and
     * pull handling.
     */
    public boolean refreshing;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        headerView = createBar(context);
        // Index 1 is the TextView that createBar adds after the progress bar at index 0.
        headerText = (TextView) headerView.getChildAt(1);
        footerView = createBar(context);
        footerText = (TextView) footerView.getChildAt(1);
    }

    public final LinearLayout createBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(android.view.Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        // The spinner is a square half the bar's height, hidden until a refresh starts. endRefresh
        // and onTouchEvent find it as child 0.
        bar.addView(progress, new LayoutParams(barHeight / 2, barHeight / 2));
        bar.addView(new TextView(context));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added here, after the XML children exist, so the header comes before the content and the
        // footer after it. getContent relies on this order.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        // setBarMargin needs the LayoutParams that addView just set, so the margins can only be
        // applied after adding.
        setBarMargin(headerView, -barHeight);
        setBarMargin(footerView, -barHeight);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        onHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        onFooterRefreshListener = listener;
    }

    public void onHeaderRefreshComplete() {
        endRefresh(headerView);
    }

    public void onFooterRefreshComplete() {
        endRefresh(footerView);
    }

    public final void endRefresh(LinearLayout bar) {
        refreshing = false;
        bar.getChildAt(0).setVisibility(View.GONE);
        // Hides the bar again by restoring its negative margin.
        setBarMargin(bar, -barHeight);
    }

    public final void setBarMargin(LinearLayout bar, int margin) {
        LayoutParams params = (LayoutParams) bar.getLayoutParams();
        // Before the bar is added it has no params, so the call does nothing.
        if (params == null) {
            return;
        }
        if (bar == headerView) {
            // The header shows through its top margin and the footer through its bottom margin.
            params.topMargin = margin;
        } else {
            params.bottomMargin = margin;
        }
        bar.setLayoutParams(params);
    }

    /**
     * The content: the child between the header and the footer.
     */
    public final View getContent() {
        // With only the two bars, or fewer children, there is no content and null is returned.
        return getChildCount() > 2 ? getChildAt(1) : null;
    }

    public final boolean contentAtTop() {
        View content = getContent();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            // At the top means the first item is shown and its top is not scrolled above the
            // padding. An empty list counts as at the top.
            return list.getFirstVisiblePosition() == 0
                    && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        // Any other content is at the top when its scrollY is 0, and no content counts as at the
        // top.
        return content == null || content.getScrollY() == 0;
    }

    public final boolean contentAtBottom() {
        View content = getContent();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            int count = list.getChildCount();
            // An empty list counts as at the bottom, so pulling up on it can load more.
            return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
        }
        if (content instanceof ScrollView && ((ScrollView) content).getChildCount() > 0) {
            ScrollView scrollView = (ScrollView) content;
            // A ScrollView is at the bottom once its visible bottom reaches its child's height.
            return scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getHeight();
        }
        // Other views, and no content at all, count as at the bottom.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Positive dy is a downward drag. It is claimed only when a header listener is set
                // and the content is at its top.
                if (dy > touchSlop && onHeaderRefreshListener != null && contentAtTop()) {
                    pullDirection = 1;
                    return true;
                }
                if (dy < -touchSlop && onFooterRefreshListener != null && contentAtBottom()) {
                    pullDirection = -1;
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
        if (refreshing || pullDirection == 0) {
            return super.onTouchEvent(ev);
        }
        // Half the finger's travel, in whole pixels: the cast applies to the absolute value, then
        // integer division halves it. Example: 130.6 pixels of travel gives 130, then 65.
        int pulled = (int) Math.abs(ev.getY() - downY) / 2;
        LinearLayout bar = pullDirection == 1 ? headerView : footerView;
        TextView text = pullDirection == 1 ? headerText : footerText;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The margin runs from -barHeight up to +barHeight, so the bar can be pulled at
                // most one extra height. Example with barHeight 100: pulled 150 gives margin 50.
                setBarMargin(bar, Math.min(pulled, barHeight * 2) - barHeight);
                if (pullDirection == 1) {
                    text.setText(pulled >= barHeight ? "松开刷新" : "下拉刷新");
                } else {
                    text.setText(pulled >= barHeight ? "松开加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Triggers when the halved travel reaches one bar height, that is, when the finger
                // has moved two bar heights.
                if (pulled >= barHeight) {
                    refreshing = true;
                    setBarMargin(bar, 0);
                    bar.getChildAt(0).setVisibility(View.VISIBLE);
                    text.setText("加载中...");
                    if (pullDirection == 1) {
                        onHeaderRefreshListener.onHeaderRefresh(this);
                    } else {
                        onFooterRefreshListener.onFooterRefresh(this);
                    }
                } else {
                    setBarMargin(bar, -barHeight);
                }
                // Reset so that later events go to normal handling until the next intercepted
                // pull.
                pullDirection = 0;
                return true;
            default:
                // Other actions are consumed while a pull is active.
                return true;
        }
    }
}
