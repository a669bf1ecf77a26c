/*
 * Stand-in for the Google Maps Android API's camera move, written for this app (replaces a camera
 * move of the Google Maps service; the stand-in map has no camera).
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
