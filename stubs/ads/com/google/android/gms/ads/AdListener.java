/*
 * Stand-in for the Google Mobile Ads SDK's ad event listener, written for this app (replaces the
 * AdMob network's events). Callbacks arrive on the main thread.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
