/*
 * Stand-in for the Google Maps Android API's marker options, written for this app (replaces a
 * marker of the Google Maps service; the stand-in map draws none).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }
}
