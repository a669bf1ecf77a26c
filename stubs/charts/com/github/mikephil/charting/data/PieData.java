/*
 * Stand-in for MPAndroidChart 2.x's pie chart data, written for this app (replaces the chart
 * library's data model).
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, dataSet);
    }
}
