// Stand-in for MPAndroidChart (not served by the registry): the slices of a pie with their spacing and value lines.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float mSliceSpace = 0f;
    private float mShift = 18f;
    private ValuePosition mXValuePosition = ValuePosition.INSIDE_SLICE;
    private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;
    private int mValueLineColor = 0xff000000;
    private float mValueLineWidth = 1f;
    private float mValueLinePart1OffsetPercentage = 75f;
    private float mValueLinePart1Length = 0.3f;
    private float mValueLinePart2Length = 0.4f;

    public PieDataSet(List<PieEntry> values, String label) { super(values, label); }

    /**
     * Clamps to 0 to 20 as the library does, but keeps dp, which the library converts to pixels.
     */
    public void setSliceSpace(float spaceDp) { mSliceSpace = Math.max(0f, Math.min(20f, spaceDp)); }

    public float getSliceSpace() { return mSliceSpace; }

    /**
     * Stored as given, while the library converts the shift from dp to pixels.
     */
    public void setSelectionShift(float shift) { mShift = shift; }

    public float getSelectionShift() { return mShift; }

    public void setXValuePosition(ValuePosition position) { mXValuePosition = position; }

    public ValuePosition getXValuePosition() { return mXValuePosition; }

    public void setYValuePosition(ValuePosition position) { mYValuePosition = position; }

    public ValuePosition getYValuePosition() { return mYValuePosition; }

    public void setValueLineColor(int color) { mValueLineColor = color; }

    public void setValueLineWidth(float width) { mValueLineWidth = width; }

    public void setValueLinePart1OffsetPercentage(float percent) { mValueLinePart1OffsetPercentage = percent; }

    public void setValueLinePart1Length(float length) { mValueLinePart1Length = length; }

    public void setValueLinePart2Length(float length) { mValueLinePart2Length = length; }
}
