package com.jalnoto.bsochill.gallery.sampleAlbum

/**
 * One image or video of the media picker. [mediaType] is [TYPE_IMAGE] or [TYPE_VIDEO];
 * [duration] is in whole seconds.
 */
class AlbumFile {
    var path: String? = null
    var mimeType: String? = null
    var mediaType: Int = TYPE_IMAGE
    var duration: Long = 0

    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }
}
