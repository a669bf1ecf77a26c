/*
 * FragmentYoursSong's callback returns the picked path, name and soundId to its activity.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface SongCallBack {
    fun getSong(path: String, name: String, soundId: Int)
}
