/*
 * Stand-in for MPAndroidChart 2.x's legend, written for this app (replaces the chart library's
 * renderer; nothing is drawn).
 */
package com.github.mikephil.charting.components;

public final class Legend extends ComponentBase {
}
