package com.jalnoto.bsochill.views.adapters

import android.util.Log
import android.view.View

import com.google.android.gms.ads.AdListener

//Ad loading events
class FeedsHolderAdLoaderListener(private val holder: FeedsListAdapter.FeedsHolder) :
        AdListener() {
    override fun onAdLoaded() {
        super.onAdLoaded()
        // Ad loaded successfully
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        Log.v("Native Ad", "FAIL TO LOAD AD :: $errorCode")
        // The ad failed to load, show the post instead of the ad view
        holder.clPost.visibility = View.VISIBLE
        // When the ad fails to load, the row shows the post and hides the ad view, so the row does
        // not stay as an empty ad slot.
        holder.uAdView.visibility = View.GONE
    }
}
