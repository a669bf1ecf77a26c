/*
 * Stand-in for the Google Maps Android API's initializer, written for this app (the Google Maps
 * service it prepares is not used; nothing needs initializing).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
