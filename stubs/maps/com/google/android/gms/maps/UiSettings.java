/*
 * Stand-in for the Google Maps Android API's map UI settings, written for this app (replaces the
 * Google Maps service's map controls, of which the stand-in draws none).
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
