package com.jalnoto.bsochill.views.adapters

import android.view.View

/**
 * The forward tap of a feed row: the story view skips to the next story. clickForward drops
 * further taps until ResetClickForwardRunnable clears it half a second later.
 */
internal class ForwardStoryClickListener(val holder: FeedsListAdapter.FeedsHolder) : View.OnClickListener {
    var clickForward = false

    override fun onClick(v: View) {
        if (clickForward) return
        clickForward = true
        val pos = holder.adapter.videoPlayerNumber
        holder.adapter.storiesAdapter.pausePlayer(pos)
        // A story after this one is refreshed as well; the last one only ends the stories.
        v.post(if (pos + 1 < holder.adapter.storiesAdapter.itemCount) SkipAndNotifyRunnable(this, pos) else SkipRunnable(this))
        v.postDelayed(ResetClickForwardRunnable(this), 500)
    }
}
