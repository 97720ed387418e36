// Stand-in for MPAndroidChart (not served by the registry): a radar web with one outline per data set; the
// spoke labels come from the x axis' formatter, the scale from the y axis.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

/**
 * Draws spokes with labels, a ring per y label, then one closed outline per data set within 80% of
 * the half-size, on a y range starting at zero or the data's lower minimum; no filled areas are
 * drawn.
 */
public class RadarChart extends PieRadarChartBase<ChartData<IRadarDataSet>> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private float mWebLineWidth = 2.5f;
    private float mInnerWebLineWidth = 1.5f;
    private int mWebColor = Color.rgb(122, 122, 122);
    private int mWebColorInner = Color.rgb(122, 122, 122);
    private int mWebAlpha = 150;

    public RadarChart(Context context) { super(context); }

    public RadarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getYAxis() { return mYAxis; }

    /**
     * Web line widths are used as raw pixels; the library converts them from dp.
     */
    public void setWebLineWidth(float width) { mWebLineWidth = width; }

    public void setWebLineWidthInner(float width) { mInnerWebLineWidth = width; }

    public void setWebColor(int color) { mWebColor = color; }

    public void setWebColorInner(int color) { mWebColorInner = color; }

    public void setWebAlpha(int alpha) { mWebAlpha = alpha; }

    private int spokes() {
        int n = 0;
        for (IRadarDataSet set : mData.getDataSets()) n = Math.max(n, set.getEntryCount());
        return n;
    }

    private float[] point(RectF c, float r, int i, int n) {
        double a = Math.toRadians(mRotationAngle + 360f * i / n);
        return new float[] { c.centerX() + (float) Math.cos(a) * r, c.centerY() + (float) Math.sin(a) * r };
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        float radius = Math.min(c.width(), c.height()) / 2f * 0.8f;
        int n = spokes();
        mYAxis.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        float range = mYAxis.getAxisMaximum() - mYAxis.getAxisMinimum();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAlpha(mWebAlpha);
        for (int i = 0; i < n; i++) {
            float[] p = point(c, radius, i, n);
            mPaint.setColor(mWebColor);
            mPaint.setStrokeWidth(mWebLineWidth);
            canvas.drawLine(c.centerX(), c.centerY(), p[0], p[1], mPaint);
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mXAxis.getTextColor());
                mPaint.setTextSize(mXAxis.getTextSize());
                mPaint.setTextAlign(Paint.Align.CENTER);
                float[] l = point(c, radius * 1.15f, i, n);
                canvas.drawText(mXAxis.getFormattedLabel(i), l[0], l[1], mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
            }
        }
        mPaint.setColor(mWebColorInner);
        mPaint.setStrokeWidth(mInnerWebLineWidth);
        for (int ring = 1; ring < mYAxis.getLabelCount(); ring++) {
            float r = radius * ring / (mYAxis.getLabelCount() - 1);
            for (int i = 0; i < n; i++) {
                float[] a = point(c, r, i, n), b = point(c, r, (i + 1) % n, n);
                canvas.drawLine(a[0], a[1], b[0], b[1], mPaint);
            }
        }
        mPaint.setAlpha(255);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IRadarDataSet set = mData.getDataSetByIndex(s);
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float r = radius * (set.getEntryForIndex(i).getY() - mYAxis.getAxisMinimum()) / range;
                float[] p = point(c, r, i, n);
                if (i == 0) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getValueTextColor());
                    mPaint.setTextSize(set.getValueTextSize());
                    canvas.drawText(formatValue(set, set.getEntryForIndex(i).getY(), set.getEntryForIndex(i), s), p[0], p[1], mPaint);
                }
            }
            path.close();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
        }
    }
}
