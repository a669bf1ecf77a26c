/*
 * Declares one callback that takes an Int profileId; the trailing semicolon is optional in Kotlin.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface MediaPlayerAction {
    fun stopMusicPlayer(profileId: Int);
}
