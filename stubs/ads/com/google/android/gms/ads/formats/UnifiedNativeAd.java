/*
 * Stand-in for the Google Mobile Ads SDK's native ad, written for this app (replaces an AdMob
 * native ad; the callers only hand it on).
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
