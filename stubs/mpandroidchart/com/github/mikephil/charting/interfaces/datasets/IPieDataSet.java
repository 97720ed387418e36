// Stand-in for MPAndroidChart (not served by the registry): a pie chart's data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {
}
