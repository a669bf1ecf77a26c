/*
 * Stand-in for the Google Mobile Ads SDK's reward of a rewarded video, written for this app
 * (replaces the AdMob network's reward; the app reads nothing from it).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
