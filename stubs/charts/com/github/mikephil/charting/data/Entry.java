/*
 * Stand-in for MPAndroidChart 2.x's chart entry, written for this app (replaces the chart
 * library's data model): a value at an x index into the data's labels.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
