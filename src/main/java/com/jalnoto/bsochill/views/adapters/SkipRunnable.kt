/*
 * Runnable that calls skip on the listener holder's stories view.
 */
package com.jalnoto.bsochill.views.adapters

internal class SkipRunnable(private val forwardClick: ForwardStoryClickListener) : Runnable {

    override fun run() {
        forwardClick.holder.mStoriesView.skip()
    }
}
