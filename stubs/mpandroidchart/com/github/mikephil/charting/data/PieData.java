// Stand-in for MPAndroidChart (not served by the registry): a pie's single data set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieData extends ChartData<IPieDataSet> {

    public PieData() { super(); }

    public PieData(IPieDataSet dataSet) { super(dataSet); }

    public IPieDataSet getDataSet() { return mDataSets.isEmpty() ? null : mDataSets.get(0); }

    /** The sum of all slice values: the whole a percentage is taken of. */
    public float getYValueSum() {
        float sum = 0f;
        IPieDataSet set = getDataSet();
        if (set != null) for (PieEntry e : set.getValues()) sum += e.getY();
        return sum;
    }
}
