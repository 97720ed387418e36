// Stand-in for MPAndroidChart (not served by the registry): the range, labels and lines of one axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Holds an axis's style, label count and range; calculate takes the data's bounds unless the app
 * fixed them.
 */
public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mAxisValueFormatter;
    protected int mGridColor = Color.GRAY;
    protected int mAxisLineColor = Color.GRAY;
    protected float mAxisLineWidth = 1f;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected float mGranularity = 1f;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected float[] mGridDash;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;

    public void setGridColor(int color) { mGridColor = color; }

    public int getGridColor() { return mGridColor; }

    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }

    public boolean isDrawLabelsEnabled() { return mDrawLabels; }

    /** Grid lines drawn dashed: dash length, gap, phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[] { lineLength, spaceLength, phase };
    }

    public void setGranularity(float granularity) { mGranularity = granularity; }

    public void setLabelCount(int count) { setLabelCount(count, false); }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() { return mLabelCount; }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() { return mAxisMinimum; }

    public float getAxisMaximum() { return mAxisMaximum; }

    /** Takes the data's range unless the app fixed a bound. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomAxisMin) mAxisMinimum = dataMin;
        if (!mCustomAxisMax) mAxisMaximum = dataMax;
        // A zero range here gets 1 added to the maximum only; the library widens it by 1 on both
        // sides.
        if (mAxisMaximum == mAxisMinimum) mAxisMaximum = mAxisMinimum + 1f;
    }

    public void setValueFormatter(IAxisValueFormatter f) { mAxisValueFormatter = f; }

    public IAxisValueFormatter getValueFormatter() { return mAxisValueFormatter; }

    /** The text of the label at the given value: the app's formatter, else the plain number. */
    public String getFormattedLabel(float value) {
        if (mAxisValueFormatter != null) return mAxisValueFormatter.getFormattedValue(value, this);
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
