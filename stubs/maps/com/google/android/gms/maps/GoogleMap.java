/*
 * Stand-in for the Google Maps Android API's map, written for this app (replaces a map of the
 * Google Maps service). A renderer: it draws nothing, so camera moves and markers are dropped.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void setMapType(int mapType) {
    }
}
