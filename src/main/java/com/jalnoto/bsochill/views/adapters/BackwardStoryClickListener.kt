package com.jalnoto.bsochill.views.adapters

import android.view.View

/**
 * The back tap of a feed row: the story view goes back one story. clickPrevious drops further taps
 * until ResetClickPreviousRunnable clears it half a second later.
 */
internal class BackwardStoryClickListener(private val holder: FeedsListAdapter.FeedsHolder) : View.OnClickListener {
    var clickPrevious = false

    override fun onClick(v: View) {
        if (clickPrevious) return
        clickPrevious = true
        holder.adapter.storiesAdapter.pausePlayer(holder.adapter.videoPlayerNumber)
        holder.mStoriesView.reverse()
        v.postDelayed(ResetClickPreviousRunnable(this), 500)
    }
}
