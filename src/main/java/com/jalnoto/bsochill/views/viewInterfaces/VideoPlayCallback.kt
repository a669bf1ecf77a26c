/*
 * Declares one callback, resumePlay, that takes no arguments and returns Unit.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface VideoPlayCallback {
    fun resumePlay()
}
