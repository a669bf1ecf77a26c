package com.jalnoto.bsochill.views.customViews

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

/**
 * An image that beats (grows and shrinks about its centre) from start() until stop().
 */
class HeartBeatView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val beat = ScaleAnimation(1f, 1.2f, 1f, 1.2f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 400
        repeatCount = Animation.INFINITE
        repeatMode = Animation.REVERSE
    }

    fun start() = startAnimation(beat)

    fun stop() = clearAnimation()
}
