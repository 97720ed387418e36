/*
 * Every child carries MarginLayoutParams, so margins count in the flow. onMeasure and onLayout
 * walk the visible children with the same wrap rule: a tag starts a new line when it would pass
 * the right edge and the line already holds a tag. fillViews discards and recreates every child
 * from the adapter whenever the data changes, a new adapter is set or a new listener is set.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Flow layout of tags: one child per adapter item, placed left to right and wrapped onto new
 * lines. It rebuilds when the adapter's data changes and reports taps by position.
 */
public class TagLayout extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public BaseAdapter adapter;
    public OnItemClickListener itemClickListener;
    /**
     * Keeps the tags in step with the adapter's data by rebuilding them all.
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

    public TagLayout(Context context) {
        super(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // Rebuilds so the new listener is attached to each tag. With null, no tag gets a click
        // listener.
        fillViews();
    }

    public final void fillViews() {
        // Every tag is recreated without reuse, so adapter views keep no state across changes.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Captured per iteration, so each listener reports its own position.
            final int position = i;
            View child = adapter.getView(i, null, this);
            addView(child);
            if (itemClickListener != null) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is read at tap time, not when the listener was made, so it is
                        // checked again here.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * These four overrides give every child, whether from XML or addView, MarginLayoutParams,
     * which onMeasure and onLayout cast to.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width available for tags inside the padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, every tag goes on a single line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0, lineHeight = 0, usedWidth = 0, totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // lineWidth > 0 puts a tag wider than the line on a line of its own, with no empty
            // line before it. Example: maxWidth 300 and tags 120, 120 and 100 wide; the third
            // would make 340, so it starts a second line, usedWidth becomes 240, and the height is
            // the sum of both lines' tallest tags.
            if (!unbounded && lineWidth + w > maxWidth && lineWidth > 0) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // Folds in the last line, which the loop never closes.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge for tags, in the view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same wrap rule as onMeasure, tested against the laid-out width. x >
            // getPaddingLeft() plays the part of lineWidth > 0.
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins offset the child inside its slot, while x advances by the full slot width w,
            // margins included.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
