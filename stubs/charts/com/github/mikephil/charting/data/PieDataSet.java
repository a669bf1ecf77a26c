/*
 * Stand-in for MPAndroidChart 2.x's pie data set, written for this app (replaces the chart
 * library's data model).
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
