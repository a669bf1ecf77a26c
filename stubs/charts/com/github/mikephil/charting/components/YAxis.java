/*
 * Stand-in for MPAndroidChart 2.x's value axis, written for this app (replaces the chart library's
 * renderer; nothing is drawn).
 */
package com.github.mikephil.charting.components;

public final class YAxis extends AxisBase {
}
