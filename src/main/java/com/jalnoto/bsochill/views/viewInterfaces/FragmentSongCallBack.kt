/*
 * Reports a song path with an error flag; both may be null.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface FragmentSongCallBack {
    fun FragmentGetSong(path: String?, error: Boolean?)
}
