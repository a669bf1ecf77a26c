/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this app. It
 * replaces the AdMob ad network with one that always has an ad, which the user watches to the end;
 * nothing is fetched or drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
