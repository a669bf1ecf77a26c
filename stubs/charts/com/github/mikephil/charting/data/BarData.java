/*
 * Stand-in for MPAndroidChart 2.x's bar chart data, written for this app (replaces the chart
 * library's data model).
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, dataSet);
    }
}
