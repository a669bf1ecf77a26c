/*
 * Holds the loader that draws thumbnails and the locale used for the picker's number texts. The
 * Builder collects both, and build() requires a loader.
 */
package com.jalnoto.bsochill.gallery.sampleAlbum

import android.content.Context
import android.support.v4.os.ConfigurationCompat
import java.util.Locale

/** The picker's settings, given once to [Album.initialize]. */
class AlbumConfig private constructor(val albumLoader: AlbumLoader, val locale: Locale) {

    class Builder internal constructor(context: Context) {
        private var albumLoader: AlbumLoader? = null
        /**
         * Defaults to the first locale of the device configuration.
         */
        private var locale: Locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]

        fun setAlbumLoader(albumLoader: AlbumLoader) = apply { this.albumLoader = albumLoader }

        fun setLocale(locale: Locale) = apply { this.locale = locale }

        /**
         * checkNotNull throws IllegalStateException when no loader was set.
         */
        fun build() = AlbumConfig(checkNotNull(albumLoader) { "setAlbumLoader was not called" }, locale)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
