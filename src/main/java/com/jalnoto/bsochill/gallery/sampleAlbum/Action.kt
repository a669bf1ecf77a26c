package com.jalnoto.bsochill.gallery.sampleAlbum

/** What a picker caller runs when the user is done or cancels. */
interface Action<T> {
    fun onAction(result: T)
}
