// Stand-in for android-wheel (kankan.wheel; not served by the registry): a vertical picker showing the adapter's rows around the
// current item; a drag up or down moves the current item by the rows dragged, and every change tells the
// changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

    private static final int DEF_VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private float touchStartY;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setCyclic(boolean isCyclic) { this.isCyclic = isCyclic; }

    public WheelViewAdapter getViewAdapter() { return viewAdapter; }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) { changingListeners.add(listener); }

    public void removeChangingListener(OnWheelChangedListener listener) { changingListeners.remove(listener); }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new LinkedList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() { return currentItem; }

    public void setCurrentItem(int index) { setCurrentItem(index, false); }

    /** Moves to the item (wrapped on a cyclic wheel, ignored outside the items otherwise); nothing is animated here. */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) return;
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) return;
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            rebuild();
        }
    }

    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) return;
        int half = visibleItems / 2;
        // Rows run from currentItem minus to plus half of visibleItems without wrapping, even on a
        // cyclic wheel, so near the ends the stub asks the adapter for indexes outside its items,
        // where android-wheel's cyclic wheel shows items from the other end.
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View item = viewAdapter.getItem(i, null, this);
            if (item == null) {
                item = new View(getContext());
            }
            item.setAlpha(i == currentItem ? 1f : 0.5f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /** wrap_content: as high as its visible rows, each as high as the tallest row's text. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(rowHeight * getChildCount(), heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) { return isEnabled(); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int rowHeight = Math.max(1, getHeight() / Math.max(1, visibleItems));
                int rows = Math.round((touchStartY - event.getY()) / rowHeight);
                // The stub moves only when the finger lifts, by whole rows and with no fling;
                // android-wheel scrolls the rows while the finger drags.
                if (rows != 0) setCurrentItem(currentItem + rows);
                else performClick();
                break;
        }
        return true;
    }
}
