/*
 * Combines four callbacks with a read-only Int property, videoPlayerIndex, that implementers must
 * also provide.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface StoryCallbacks {
    fun isStoryLoaded()
    fun isStoryLoading()
    val videoPlayerIndex: Int
    fun getVisibleItem(): Int
    fun setVideoDuration(time: Long, position: Int)
}
