/*
 * Stand-in for the Google Places API's place, written for this app (replaces a place answered by
 * the Google Places service).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
