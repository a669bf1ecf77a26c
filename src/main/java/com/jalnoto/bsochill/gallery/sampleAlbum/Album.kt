package com.jalnoto.bsochill.gallery.sampleAlbum

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The app's media picker. After [initialize], `album(context)...start()` opens [AlbumActivity]
 * over the device's images and videos; the files checked when the user taps Done go to the
 * onResult action, and Back runs the onCancel action with the list the caller had checked.
 */
object Album {
    private var config: AlbumConfig? = null

    /** The request of the picker on screen; [AlbumActivity] reads it and clears it on leaving. */
    internal var request: Choice? = null

    @JvmStatic
    fun initialize(config: AlbumConfig) {
        this.config = config
    }

    @JvmStatic
    fun getAlbumConfig(): AlbumConfig = checkNotNull(config) { "Album.initialize was not called" }

    @JvmStatic
    fun album(context: Context) = Choice(context)

    class Choice internal constructor(private val context: Context) {
        internal var columnCount = 2
        internal var selectCount = Int.MAX_VALUE
        internal var checked = ArrayList<AlbumFile>()
        internal var result: Action<ArrayList<AlbumFile>>? = null
        internal var cancel: Action<ArrayList<AlbumFile>>? = null

        /** Up to [selectCount] files may be checked, in the order they are tapped. */
        fun multipleChoice() = this

        fun columnCount(count: Int) = apply { columnCount = count }

        fun selectCount(count: Int) = apply { selectCount = count }

        /**
         * The picker has no capture tile, so the camera settings below change nothing; the app's
         * only call turns the camera off.
         */
        fun camera(enabled: Boolean) = this

        fun cameraVideoQuality(quality: Int) = this

        fun cameraVideoLimitDuration(duration: Long) = this

        fun cameraVideoLimitBytes(bytes: Long) = this

        /** Files shown checked when the picker opens. */
        fun checkedList(list: ArrayList<AlbumFile>) = apply { checked = ArrayList(list) }

        fun onResult(action: Action<ArrayList<AlbumFile>>) = apply { result = action }

        fun onCancel(action: Action<ArrayList<AlbumFile>>) = apply { cancel = action }

        fun start() {
            request = this
            context.startActivity(Intent(context, AlbumActivity::class.java).apply {
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
