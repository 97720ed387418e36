// Stand-in for MPAndroidChart (not served by the registry): the outlines of a radar chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarData extends ChartData<IRadarDataSet> {

    public RadarData() { super(); }

    public RadarData(List<IRadarDataSet> dataSets) { super(dataSets); }

    public RadarData(IRadarDataSet... dataSets) { super(dataSets); }
}
