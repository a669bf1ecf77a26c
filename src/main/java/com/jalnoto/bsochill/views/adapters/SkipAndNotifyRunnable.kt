/*
 * Calls skip on the holder's stories view, then asks the stories adapter to rebind the row after
 * pos, that is pos + 1.
 */
package com.jalnoto.bsochill.views.adapters

internal class SkipAndNotifyRunnable(private val forwardClick: ForwardStoryClickListener,
                                     private val pos: Int) : Runnable {

    override fun run() {
        forwardClick.holder.mStoriesView.skip()
        forwardClick.holder.adapter.storiesAdapter.notifyItemChanged(pos + 1)
    }
}
