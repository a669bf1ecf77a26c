package com.jalnoto.bsochill.gallery.sampleAlbum.util

import android.app.Activity
import android.view.View

object SystemBar {
    /** Hides the navigation bar until the user swipes it back in. */
    @JvmStatic
    fun hideBottomBar(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
