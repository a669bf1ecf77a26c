package com.jalnoto.bsochill.views.customViews.snackBar

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnoto.bsochill.R

/**
 * A snackbar that slides down from the top of the screen's content, stays for its duration and
 * slides away. Only one shows at a time: a new one dismisses the one before it.
 */
class TSnackbar private constructor(private val parent: ViewGroup, text: CharSequence, private val duration: Int) {

    // The text sits in a LinearLayout, so callers may use LinearLayout.LayoutParams on it.
    val view = LinearLayout(parent.context).apply { setPadding(24, 16, 24, 16) }
    private val action = Button(parent.context).apply { visibility = View.GONE }
    private val handler = Handler(Looper.getMainLooper())

    init {
        view.addView(TextView(parent.context).apply {
            id = R.id.snackbar_text
            this.text = text
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        view.addView(action, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setActionTextColor(color: Int): TSnackbar {
        action.setTextColor(color)
        return this
    }

    fun show() {
        shown?.dismiss()
        shown = this
        parent.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        view.startAnimation(slide(-1f, 0f))
        if (duration != LENGTH_INDEFINITE) {
            handler.postDelayed({ dismiss() }, if (duration == LENGTH_SHORT) 1500L else 2750L)
        }
    }

    fun dismiss() {
        handler.removeCallbacksAndMessages(null)
        if (shown === this) shown = null
        if (view.parent == null) return
        view.startAnimation(slide(0f, -1f).apply { fillAfter = true })
        handler.postDelayed({ parent.removeView(view) }, 250L)
    }

    private fun slide(fromY: Float, toY: Float) = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY).apply { duration = 250 }

    companion object {
        const val LENGTH_INDEFINITE = -2
        const val LENGTH_SHORT = -1
        const val LENGTH_LONG = 0

        private var shown: TSnackbar? = null

        /**
         * The snackbar goes into the nearest FrameLayout at or above view, preferring the
         * window's content frame.
         */
        @JvmStatic
        fun make(view: View, text: CharSequence, duration: Int): TSnackbar {
            var current: View? = view
            var frame: FrameLayout? = null
            while (current != null) {
                if (current is FrameLayout) {
                    if (current.id == android.R.id.content) return TSnackbar(current, text, duration)
                    if (frame == null) frame = current
                }
                current = current.parent as? View
            }
            return TSnackbar(frame ?: view as ViewGroup, text, duration)
        }
    }
}
