/*
 * Stand-in for MPAndroidChart 2.x's chart component base, written for this app (replaces the chart
 * library's renderer; it keeps whether the component is enabled).
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
