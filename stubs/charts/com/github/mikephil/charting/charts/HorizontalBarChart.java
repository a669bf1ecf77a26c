/*
 * Stand-in for MPAndroidChart 2.x's horizontal bar chart, written for this app (replaces the chart
 * library's renderer; a plain view keeping its data and axes).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
