/*
 * Stand-in for the Google Mobile Ads SDK's ad request, written for this app (the AdMob network it
 * replaces needs no targeting here).
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
