// Stand-in for MPAndroidChart (not served by the registry): a pie of the slices the app hands it; a tap on a
// slice selects it and tells the app's listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/**
 * Draws slices as arcs from the rotation angle, values and labels at 0.38 of the diameter from the
 * center, then a white hole with the center text; a tap selects a slice by its angle, and unlike
 * the library there is no rotating by drag and no translucent ring round the hole.
 */
public class PieChart extends PieRadarChartBase<ChartData<IPieDataSet>> {

    private boolean mUsePercentValues = false;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;
    private Typeface mEntryLabelTypeface;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private CharSequence mCenterText = "";
    private int mCenterTextColor = Color.BLACK;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    public boolean isUsePercentValuesEnabled() { return mUsePercentValues; }

    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }

    public void setDrawSliceText(boolean enabled) { mDrawEntryLabels = enabled; }

    public void setEntryLabelColor(int color) { mEntryLabelColor = color; }

    /**
     * The size is used as raw pixels; the library converts it from dp.
     */
    public void setEntryLabelTextSize(float size) { mEntryLabelTextSize = size; }

    public void setEntryLabelTypeface(Typeface tf) { mEntryLabelTypeface = tf; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }

    public void setCenterText(CharSequence text) { mCenterText = text == null ? "" : text; }

    public CharSequence getCenterText() { return mCenterText; }

    public void setCenterTextColor(int color) { mCenterTextColor = color; }

    private IPieDataSet set() {
        return mData == null || mData.getDataSetCount() == 0 ? null : mData.getDataSetByIndex(0);
    }

    private float sum(IPieDataSet set) {
        float sum = 0f;
        for (PieEntry e : set.getValues()) sum += Math.abs(e.getY());
        return sum;
    }

    /** The value drawn on slice index: its share of the whole in percent when percent values are on. */
    public String getDrawnValue(int index) {
        IPieDataSet set = set();
        PieEntry e = set.getEntryForIndex(index);
        float sum = sum(set);
        float value = mUsePercentValues ? (sum == 0f ? 0f : e.getY() / sum * 100f) : e.getY();
        return formatValue(set, value, e, 0);
    }

    private RectF circle() {
        RectF c = mViewPortHandler.getContentRect();
        float r = Math.min(c.width(), c.height()) / 2f;
        return new RectF(c.centerX() - r, c.centerY() - r, c.centerX() + r, c.centerY() + r);
    }

    @Override
    protected int getIndexAt(float x, float y) {
        IPieDataSet set = set();
        RectF circle = circle();
        float dx = x - circle.centerX(), dy = y - circle.centerY();
        if (set == null || Math.hypot(dx, dy) > circle.width() / 2f) return -1;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - mRotationAngle) % 360f + 360f) % 360f;
        float sum = sum(set), start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f;
            if (angle < start + sweep) return i;
            start += sweep;
        }
        return -1;
    }

    @Override
    protected void drawData(Canvas canvas) {
        IPieDataSet set = set();
        RectF circle = circle();
        float sum = sum(set), start = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = sum == 0f ? 0f : Math.abs(e.getY()) / sum * 360f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(circle, start, sweep, true, mPaint);
            double mid = Math.toRadians(start + sweep / 2f);
            float lx = circle.centerX() + (float) Math.cos(mid) * circle.width() * 0.38f;
            float ly = circle.centerY() + (float) Math.sin(mid) * circle.height() * 0.38f;
            mPaint.setTextAlign(Paint.Align.CENTER);
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(set.getValueTextColor());
                mPaint.setTextSize(set.getValueTextSize());
                canvas.drawText(getDrawnValue(i), lx, ly, mPaint);
            }
            if (mDrawEntryLabels && e.getLabel() != null) {
                mPaint.setColor(mEntryLabelColor);
                mPaint.setTextSize(mEntryLabelTextSize);
                mPaint.setTypeface(mEntryLabelTypeface);
                canvas.drawText(e.getLabel(), lx, ly + mEntryLabelTextSize, mPaint);
            }
            start += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(circle.centerX(), circle.centerY(), circle.width() / 2f * mHoleRadiusPercent / 100f, mPaint);
            mPaint.setColor(mCenterTextColor);
            // The center text takes the entry label size, where the library keeps a center text
            // size of its own.
            mPaint.setTextSize(mEntryLabelTextSize);
            canvas.drawText(mCenterText.toString(), circle.centerX(), circle.centerY(), mPaint);
        }
    }
}
