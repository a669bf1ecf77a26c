/*
 * Declares two callbacks with no arguments, plus getVisibleItem, which returns an Int to the
 * caller.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface StoryMainCallbacks {
    fun requestNextStory()
    fun requestPrevStory()
    fun getVisibleItem(): Int
}
