package com.jalnoto.bsochill.gallery.sampleAlbum

import android.widget.ImageView

/** Puts a picker item's thumbnail into its grid cell. */
interface AlbumLoader {
    fun load(imageView: ImageView, albumFile: AlbumFile)
}
