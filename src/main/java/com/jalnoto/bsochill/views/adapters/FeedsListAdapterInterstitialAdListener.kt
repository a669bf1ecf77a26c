package com.jalnoto.bsochill.views.adapters

import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

//        Interstitial ad events, reloads the ad after it is closed
class FeedsListAdapterInterstitialAdListener(private val ad: InterstitialAd) :
        AdListener() {

    override fun onAdFailedToLoad(error: Int) {
        Log.v("Interstitial Ad", "ERROR :: $error")
        // A failure is only logged, and this listener never retries it.
        super.onAdFailedToLoad(error)
    }

    /**
     * Each close starts a new request, so another interstitial loads before the next show.
     */
    override fun onAdClosed() {
        // Load the next interstitial.
        ad.loadAd(AdRequest.Builder().build())
    }
}
