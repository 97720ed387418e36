// Stand-in for moxun tagcloudlib (not served by the registry): lays the adapter's tag views out on a turning sphere,
// nearer tags larger and more opaque; in an auto-scroll mode other than 0 the sphere keeps turning while shown.
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library's view, this stub neither turns the sphere on a drag nor calls the adapter's
 * onThemeColorChanged.
 */
public class TagCloudView extends ViewGroup {

    public static final int MODE_DISABLE = 0;
    public static final int MODE_DECELERATE = 1;
    public static final int MODE_UNIFORM = 2;

    private TagsAdapter tagsAdapter;
    private int mode = MODE_UNIFORM;
    private double angle = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            angle += 0.02;
            requestLayout();
            handler.postDelayed(this, 16);
        }
    };

    public TagCloudView(Context context) { super(context); }

    /**
     * This stub ignores the XML attributes, which the library reads here for settings such as
     * auto-scroll mode and radius.
     */
    public TagCloudView(Context context, AttributeSet attrs) { super(context, attrs); }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public final void setAdapter(TagsAdapter adapter) {
        tagsAdapter = adapter;
        adapter.setOnDataSetChangeListener(new TagsAdapter.OnDataSetChangeListener() {
            @Override
            public void onChange() { initFromAdapter(); }
        });
        initFromAdapter();
    }

    private void initFromAdapter() {
        removeAllViews();
        for (int i = 0; i < tagsAdapter.getCount(); i++) {
            View child = tagsAdapter.getView(getContext(), i, this);
            child.setTag(tagsAdapter.getPopularity(i));
            addView(child);
        }
        restartTurning();
    }

    public void setAutoScrollMode(int mode) {
        this.mode = mode;
        restartTurning();
    }

    public int getAutoScrollMode() { return mode; }

    private void restartTurning() {
        handler.removeCallbacks(turn);
        // Every mode but MODE_DISABLE turns at one steady rate here, so MODE_DECELERATE acts like
        // MODE_UNIFORM, unlike the library.
        if (mode != MODE_DISABLE && getChildCount() > 1 && isAttachedToWindow()) handler.postDelayed(turn, 16);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    /** Sized to its tags: a sphere wide enough for the widest tag and tall enough to keep the tags' rows apart. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int tagWidth = 0, tagHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            tagWidth = Math.max(tagWidth, getChildAt(i).getMeasuredWidth());
            tagHeight = Math.max(tagHeight, getChildAt(i).getMeasuredHeight());
        }
        int side = (int) (Math.max(tagWidth, tagHeight * Math.max(getChildCount() - 1, 1)) / 0.8f);
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    /** Spreads the tags evenly over a sphere (a golden-angle spiral), turned by the current angle about the y axis. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        float radius = Math.min(r - l, b - t) / 2f * 0.8f;
        float cx = (r - l) / 2f, cy = (b - t) / 2f;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            double y = n == 1 ? 0 : 1 - 2.0 * i / (n - 1);
            double ring = Math.sqrt(1 - y * y);
            double phi = i * Math.PI * (3 - Math.sqrt(5)) + angle;
            double x = Math.cos(phi) * ring, z = Math.sin(phi) * ring;
            float depth = (float) ((z + 1) / 2);
            child.setScaleX(0.6f + 0.4f * depth);
            child.setScaleY(0.6f + 0.4f * depth);
            child.setAlpha(0.3f + 0.7f * depth);
            int left = (int) (cx + x * radius - child.getMeasuredWidth() / 2f);
            int top = (int) (cy + y * radius - child.getMeasuredHeight() / 2f);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
