/*
 * Stand-in for MPAndroidChart 2.x's axis base, written for this app (replaces the chart library's
 * renderer; no grid is drawn).
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
