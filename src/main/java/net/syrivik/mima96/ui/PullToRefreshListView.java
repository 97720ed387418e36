/*
 * Runs a small state machine from touches: IDLE, then PULLING while the header is partly shown,
 * then RELEASE once the header is pulled to its full height, then REFRESHING after the finger
 * lifts, until onRefreshComplete. The header is a list header kept hidden by negative top padding,
 * and pulling reduces that padding. While refreshing, touches skip the state machine and scroll
 * the list normally.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.syrivik.mima96.R;

/**
 * ListView with a pull-down header: pulled past the header's height and released, it shows the
 * header as refreshing and calls the OnRefreshListener; onRefreshComplete hides the header
 * again. setItemCount and setPageSize tell it how much the last refresh loaded: a list shorter
 * than a page keeps its pull hint hidden.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_PULLING = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_REFRESHING = 3;

    public OnRefreshListener onRefreshListener;
    public View headerView;
    public TextView headerText;
    public ProgressBar headerProgress;
    /**
     * Measured once in the constructor with unspecified specs. It is the header's natural height
     * and also the pull distance needed to trigger a refresh.
     */
    public int headerHeight;
    public int state = STATE_IDLE;
    /**
     * Y where the pull started, or -1 when no pull is being tracked, for example when the list was
     * not at its first row.
     */
    public float downY = -1;
    public int itemCount;
    public int pageSize;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // Added as not selectable, so taps on the header do not count as item clicks.
        addHeaderView(headerView, null, false);
        // Negative padding equal to the header's height pushes it fully out of sight.
        setHeaderPadding(-headerHeight);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Ends the refresh: the header slides back out of sight.
     */
    public void onRefreshComplete() {
        state = STATE_IDLE;
        headerProgress.setVisibility(View.GONE);
        headerText.setText("下拉刷新");
        // Example: 5 items with a page size of 10 hides the text; 10 of 10 leaves it as it was.
        if (itemCount < pageSize) {
            headerText.setVisibility(View.GONE);
        }
        setHeaderPadding(-headerHeight);
    }

    public final void setHeaderPadding(int top) {
        headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(),
                headerView.getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can start only while the first row, which is the header, is visible;
                // otherwise tracking stays off.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts tracking in the middle of a gesture if the list scrolls back up to its
                // first row during a move.
                if (downY < 0 && getFirstVisiblePosition() == 0) {
                    downY = ev.getY();
                }
                if (downY >= 0) {
                    // Half the finger's travel moves the header, so it feels heavy.
                    int pulled = (int) ((ev.getY() - downY) / 2);
                    if (pulled > 0) {
                        setHeaderPadding(pulled - headerHeight);
                        // Example with a 60-pixel header: a finger moved 130 pixels gives pulled
                        // 65, padding 5 and state RELEASE. Moved 80 pixels gives pulled 40,
                        // padding -20 and state PULLING.
                        state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULLING;
                        headerText.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release past the header's height refreshes; a shorter pull snaps the
                // header back out of sight.
                if (state == STATE_RELEASE) {
                    prepareForRefresh();
                } else if (state == STATE_PULLING) {
                    state = STATE_IDLE;
                    setHeaderPadding(-headerHeight);
                }
                downY = -1;
                break;
            default:
                break;
        }
        // Each event that reaches the state machine is passed on as well, so the list still
        // scrolls under the finger.
        return super.onTouchEvent(ev);
    }

    public final void prepareForRefresh() {
        state = STATE_REFRESHING;
        // Zero padding shows the header at its natural height while the refresh runs.
        setHeaderPadding(0);
        headerText.setText("正在刷新...");
        headerProgress.setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }
}
