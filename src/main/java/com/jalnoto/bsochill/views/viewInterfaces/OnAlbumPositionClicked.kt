/*
 * Declares one callback that passes a non-null AlbumFile together with its Int position.
 */
package com.jalnoto.bsochill.views.viewInterfaces

import com.jalnoto.bsochill.gallery.sampleAlbum.AlbumFile

interface OnAlbumPositionClicked {
    fun onPositionClick(albumFile: AlbumFile, itemPosition: Int)
}
