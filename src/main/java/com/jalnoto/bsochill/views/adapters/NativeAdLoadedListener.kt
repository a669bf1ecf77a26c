/*
 * Once a native ad loads, hides the row's post layout (GONE, taking no space), shows the ad view
 * and fills it from the ad.
 */
package com.jalnoto.bsochill.views.adapters

import android.util.Log
import android.view.View
import com.google.android.gms.ads.formats.UnifiedNativeAd

internal class NativeAdLoadedListener(private val holder: FeedsListAdapter.FeedsHolder) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd) {
        Log.v("Native Ad", "POPULATE NATIVE AD")
        holder.clPost.visibility = View.GONE
        holder.uAdView.visibility = View.VISIBLE
        holder.populateNativeAdView(nativeAd)
    }
}
