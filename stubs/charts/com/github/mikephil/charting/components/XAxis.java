/*
 * Stand-in for MPAndroidChart 2.x's label axis, written for this app (replaces the chart library's
 * renderer; it keeps its position and draws nothing).
 */
package com.github.mikephil.charting.components;

public final class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
