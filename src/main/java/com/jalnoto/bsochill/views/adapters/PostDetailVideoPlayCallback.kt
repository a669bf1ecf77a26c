/*
 * Resumes the holder's player at the holder's current position whenever the video callback asks to
 * resume play.
 */
package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback

internal class PostDetailVideoPlayCallback(private val holder: PostDetailAdapter.FeedsHolder) : VideoPlayCallback {

    override fun resumePlay() {
        holder.resumePlayer(holder.mPosition)
    }
}
