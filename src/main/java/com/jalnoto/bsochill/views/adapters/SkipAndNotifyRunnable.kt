package com.jalnoto.bsochill.views.adapters

internal class SkipAndNotifyRunnable(private val bindLambda: FeedsHolderBindLambda3,
                                     private val pos: Int) : Runnable {

    override fun run() {
        // The story view skips ahead first, and then the next story row is refreshed. With pos 2,
        // the refreshed item is 3.
        bindLambda.holder.mStoriesView.skip()
        bindLambda.holder.adapter.storiesAdapter.notifyItemChanged(pos + 1)
    }
}
