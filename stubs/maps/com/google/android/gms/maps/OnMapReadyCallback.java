/*
 * Stand-in for the Google Maps Android API's map-ready callback, written for this app (replaces
 * the Google Maps service's callback). Called on the main thread.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
