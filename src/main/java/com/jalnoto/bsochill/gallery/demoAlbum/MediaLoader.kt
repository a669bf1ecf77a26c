/*
 * Implements the picker's AlbumLoader: Glide loads the file path into the cell, cropping it to
 * fill the cell. A dark grey colour shows until the thumbnail arrives, and the path is used as
 * given for images and videos alike.
 */
package com.jalnoto.bsochill.gallery.demoAlbum

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalnoto.bsochill.gallery.sampleAlbum.AlbumFile
import com.jalnoto.bsochill.gallery.sampleAlbum.AlbumLoader

/** Loads picker thumbnails (an image, or a video's frame) with Glide. */
class MediaLoader : AlbumLoader {
    override fun load(imageView: ImageView, albumFile: AlbumFile) {
        Glide.with(imageView.context)
            .load(albumFile.path)
            .apply(RequestOptions().centerCrop().placeholder(ColorDrawable(Color.DKGRAY)))
            .into(imageView)
    }
}
