/*
 * Stand-in for MPAndroidChart 2.x's colour templates, written for this app (replaces the chart
 * library's palette; these colours are this stand-in's own).
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(230, 80, 60), Color.rgb(250, 180, 40), Color.rgb(90, 180, 90),
            Color.rgb(60, 140, 220), Color.rgb(150, 90, 200)
    };

    private ColorTemplate() {
    }
}
