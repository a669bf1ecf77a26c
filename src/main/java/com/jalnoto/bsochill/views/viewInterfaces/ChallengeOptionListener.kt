/*
 * Declares two independent callbacks that take no arguments, and implementers must provide both.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface ChallengeOptionListener {
    fun onWatchAddClick()
    fun onPaidEntryClick()
}
