/*
 * Stand-in for the Google Maps Android API's coordinate pair, written for this app (replaces the
 * Google Maps service's model class).
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
