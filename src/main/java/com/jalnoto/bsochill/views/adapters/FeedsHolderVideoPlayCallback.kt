/*
 * When the VideoPlayCallback asks to resume play, this resumes the adapter's player at the
 * holder's mPosition.
 */
package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback

class FeedsHolderVideoPlayCallback(private val holder: FeedsListAdapter.FeedsHolder) :
        VideoPlayCallback {
    override fun resumePlay() {
        holder.adapter.resumePlayer(holder.mPosition)
    }
}
