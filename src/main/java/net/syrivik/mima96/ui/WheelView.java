/*
 * Fills a vertical LinearLayout inside the ScrollView with one TextView per padded item. The wheel
 * is sized from the first row's measured height, so it shows displayItemCount rows. The scroll
 * offset maps to a row index: refreshItemView recolours the rows as the view scrolls. After a
 * touch lifts, scrollerTask polls getScrollY every newCheck ms until it stops, then snaps to the
 * nearest row and reports it through onSeletedCallBack. setOffset must come before setItems, since
 * padding and row count read offset there.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.ResultInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker over ResultInfo items, showing each item's message. offset blank rows
 * pad the list above and below, so offset * 2 + 1 rows are visible and the middle one is the
 * selection. The listener's index counts the blank rows above (the first item is at offset);
 * getSeletedIndex does not.
 */
public class WheelView extends ScrollView {

    public static abstract class OnWheelViewListener {
        /**
         * Has an empty default body, so a listener only overrides what it needs.
         */
        public void onSelected(int selectedIndex, ResultInfo item) {
        }
    }

    /**
     * Child i shows items.get(i), blank rows included.
     */
    public LinearLayout views;
    public List<ResultInfo> items = new ArrayList<>();
    public int offset = 1;
    public int displayItemCount;
    /**
     * Index into the padded items list of the row in the middle.
     */
    public int selectedIndex = 1;
    /**
     * Height of one row in px, measured from the first row created. While it is 0, snapping and
     * colouring fall back.
     */
    public int itemHeight = 0;
    /**
     * Scroll position at the previous poll; an unchanged value means scrolling has stopped.
     */
    public int initialY;
    public Runnable scrollerTask;
    /**
     * Poll interval in milliseconds.
     */
    public int newCheck = 50;
    public OnWheelViewListener onWheelViewListener;
    public final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        linePaint.setColor(Color.parseColor("#83cde6"));
        linePaint.setStrokeWidth(dip2px(1));
        scrollerTask = new Runnable() {
            @Override
            public void run() {
                int newY = getScrollY();
                if (initialY - newY == 0) {
                    // Stopped: snap to the nearest row.
                    if (itemHeight == 0) {
                        return;
                    }
                    // Example with itemHeight 100: initialY 250 gives remainder 50, which is not
                    // over 50, so the wheel snaps up to 200 and selects 2 + offset. initialY 260
                    // gives remainder 60, so it snaps to 300 and selects 3 + offset.
                    final int remainder = initialY % itemHeight;
                    final int divided = initialY / itemHeight;
                    // Already on a row boundary, so no scroll is needed.
                    if (remainder == 0) {
                        selectedIndex = divided + offset;
                        onSeletedCallBack();
                    } else if (remainder > itemHeight / 2) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, initialY - remainder + itemHeight);
                                selectedIndex = divided + offset + 1;
                                onSeletedCallBack();
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, initialY - remainder);
                                selectedIndex = divided + offset;
                                onSeletedCallBack();
                            }
                        });
                    }
                } else {
                    // Still moving, so the new position is recorded and checked again later.
                    initialY = getScrollY();
                    postDelayed(scrollerTask, newCheck);
                }
            }
        };
    }

    public void setItems(List<ResultInfo> list) {
        // The caller's elements are copied in, so later changes to that list do not reach the
        // wheel.
        items.clear();
        items.addAll(list);
        // Each pass adds one blank at each end, e.g. offset 1 turns [a, b] into ["", a, b, ""].
        for (int i = 0; i < offset; i++) {
            items.add(0, blank());
            items.add(blank());
        }
        initData();
    }

    public final ResultInfo blank() {
        ResultInfo info = new ResultInfo();
        info.message = "";
        return info;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public final void initData() {
        // Set before any createView call, which uses it to size the wheel.
        displayItemCount = offset * 2 + 1;
        views.removeAllViews();
        for (ResultInfo item : items) {
            views.addView(createView(item.message));
        }
        // At scroll 0 this marks row offset, the first real item, as selected.
        refreshItemView(0);
    }

    public final TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = dip2px(15);
        tv.setPadding(padding, padding, padding, padding);
        // Only the first row created is measured; every row has the same text size, single line
        // and padding, so its height stands for all of them. itemHeight is never cleared, so later
        // setItems calls reuse it.
        if (itemHeight == 0) {
            tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = tv.getMeasuredHeight();
            views.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * displayItemCount));
            // The wheel is exactly offset * 2 + 1 rows tall, whatever its parent.
            android.view.ViewGroup.LayoutParams params = getLayoutParams();
            // No layout params exist until the view is given a parent, so new ones are made.
            if (params == null) {
                params = new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            }
            params.height = itemHeight * displayItemCount;
            setLayoutParams(params);
        }
        return tv;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(t);
    }

    /**
     * Colours the middle row as selected and the others grey.
     */
    public final void refreshItemView(int y) {
        // Same rounding as the snap. Example with itemHeight 100 and y 160: divided 1 and
        // remainder 60 > 50, so row 2 + offset is marked.
        int position = itemHeight == 0 ? offset : y / itemHeight + offset;
        int remainder = itemHeight == 0 ? 0 : y % itemHeight;
        int divided = itemHeight == 0 ? 0 : y / itemHeight;
        if (remainder != 0 && remainder > itemHeight / 2) {
            position = divided + offset + 1;
        }
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView itemView = (TextView) views.getChildAt(i);
            itemView.setTextColor(Color.parseColor(position == i ? "#0288ce" : "#bbbbbb"));
        }
    }

    public final void onSeletedCallBack() {
        // The range check keeps the listener from getting an index outside items.
        if (onWheelViewListener != null && selectedIndex >= 0 && selectedIndex < items.size()) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    /**
     * Selects the item at position (counted without the blank rows).
     */
    public void setSeletion(int position) {
        final int p = position;
        // Position does not count the padding. Example with offset 1: position 2 selects items
        // index 3, and the posted scroll to 2 * itemHeight puts that row in the middle.
        selectedIndex = p + offset;
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, p * itemHeight);
            }
        });
    }

    public ResultInfo getSeletedItem() {
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        // Removes the padding, e.g. selectedIndex 3 with offset 1 returns 2.
        return selectedIndex - offset;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    public void fling(int velocityY) {
        // Flings travel with a third of their velocity, so a throw covers fewer rows.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            // The fling may still be running, so the first polls see movement and keep polling
            // until it stops.
            postDelayed(scrollerTask, newCheck);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Two lines frame the selected row.
        if (itemHeight > 0) {
            // The canvas is in content coordinates, so the scroll position is added. With offset 1
            // and itemHeight 100, the lines sit 100 and 200 px below the visible top.
            int top = getScrollY() + itemHeight * offset;
            int bottom = getScrollY() + itemHeight * (offset + 1);
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
        }
    }

    public final int dip2px(float dpValue) {
        // Rounds to the nearest pixel, e.g. 15 dp at density 2.75 gives 41.25 + 0.5, truncated to
        // 41.
        return (int) (dpValue * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
