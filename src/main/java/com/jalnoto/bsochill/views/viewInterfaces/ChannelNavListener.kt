/*
 * Declares two callbacks that each take one Int position, and implementers must define both.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface ChannelNavListener {
    fun moveToPreviousChannel(position: Int)
    fun moveToNextChannel(position: Int)
}
