package com.jalnoto.bsochill.views.adapters

internal class SkipRunnable(private val bindLambda: FeedsHolderBindLambda3) : Runnable {

    override fun run() {
        // This only advances the story view and leaves every adapter item unchanged.
        bindLambda.holder.mStoriesView.skip()
    }
}
