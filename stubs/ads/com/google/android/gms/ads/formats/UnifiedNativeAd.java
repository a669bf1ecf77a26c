/*
 * Stand-in for the Google Mobile Ads SDK's native ad, written for this app (replaces an AdMob
 * native ad: its texts, which the feed shows).
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract String getHeadline();

    public abstract String getCallToAction();
}
