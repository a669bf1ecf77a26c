/*
 * Stand-in for MPAndroidChart 2.x's bar entry, written for this app (replaces the chart library's
 * data model).
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
