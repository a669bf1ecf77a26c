/*
 * Runnable that clears the clickForward flag on a ForwardStoryClickListener.
 */
package com.jalnoto.bsochill.views.adapters

internal class ResetClickForwardRunnable(private val forwardClick: ForwardStoryClickListener) : Runnable {

    override fun run() {
        forwardClick.clickForward = false
    }
}
