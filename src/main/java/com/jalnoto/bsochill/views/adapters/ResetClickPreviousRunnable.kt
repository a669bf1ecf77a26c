/*
 * Runnable that clears the clickPrevious flag on a BackwardStoryClickListener when run.
 */
package com.jalnoto.bsochill.views.adapters

internal class ResetClickPreviousRunnable(private val backwardClick: BackwardStoryClickListener) : Runnable {

    override fun run() {
        backwardClick.clickPrevious = false
    }
}
