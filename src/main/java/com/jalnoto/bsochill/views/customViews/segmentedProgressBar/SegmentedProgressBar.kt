/*
 * Keeps progress in milliseconds, advanced from SystemClock.uptimeMillis by a main-thread runnable
 * posted about every 16 ms while running; onDraw scales progress and each stored divider time to
 * the view's width. resume does nothing until enableAutoProgressView sets a positive duration,
 * because with duration 0 progress already counts as full. pause folds the elapsed time in before
 * stopping, so time spent paused is not counted. reset clears progress and dividers so the bar can
 * run again.
 */
package com.jalnoto.bsochill.views.customViews.segmentedProgressBar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * A bar that fills with time while resumed, over enableAutoProgressView's duration. Each
 * addDivider marks where a recorded clip ended, so the filled part shows one segment a clip.
 * When the bar is full the finish listener hears onFinish(true).
 */
class SegmentedProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnFinishListener {
        fun onFinish(isFinished: Boolean)
    }

    var dividerColor = Color.BLACK
    var dividerEnabled = true
    var dividerWidth = 2
    var shader: IntArray? = null
    var onFinishListener: OnFinishListener? = null

    private var duration = 0L
    private var progress = 0L
    /**
     * Uptime when progress was last advanced; resume sets it afresh so the paused gap is skipped.
     */
    private var lastTick = 0L
    private var running = false
    private val dividers = ArrayList<Long>()
    private val paint = Paint()
    private val ticker = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            advance()
            // Progress may overshoot by up to one frame; it is clamped to duration before the
            // single onFinish call.
            if (progress >= duration) {
                progress = duration
                running = false
                invalidate()
                onFinishListener?.onFinish(true)
            } else {
                invalidate()
                ticker.postDelayed(this, 16)
            }
        }
    }

    fun enableAutoProgressView(duration: Int) {
        this.duration = duration.toLong()
        invalidate()
    }

    fun resume() {
        if (running || progress >= duration) return
        running = true
        lastTick = SystemClock.uptimeMillis()
        ticker.post(tick)
    }

    fun pause() {
        if (!running) return
        advance()
        running = false
        ticker.removeCallbacks(tick)
        invalidate()
    }

    fun addDivider() {
        // Example: a divider added at 3000 ms of a 15000 ms duration is drawn at a fifth of the
        // width.
        dividers.add(progress)
        invalidate()
    }

    fun reset() {
        ticker.removeCallbacks(tick)
        running = false
        progress = 0
        dividers.clear()
        invalidate()
    }

    private fun advance() {
        val now = SystemClock.uptimeMillis()
        progress += now - lastTick
        lastTick = now
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (duration <= 0) return
        // Example: width 500, progress 3000, duration 15000 gives filled = 100 px.
        val filled = width * minOf(progress, duration).toFloat() / duration
        val colors = shader
        // A gradient needs two or more colours; one colour is painted flat, and with none the fill
        // is white.
        paint.shader = if (colors != null && colors.size > 1)
            LinearGradient(0f, 0f, width.toFloat(), 0f, colors, null, Shader.TileMode.CLAMP) else null
        paint.color = colors?.firstOrNull() ?: Color.WHITE
        canvas.drawRect(0f, 0f, filled, height.toFloat(), paint)
        if (!dividerEnabled) return
        paint.shader = null
        paint.color = dividerColor
        for (divider in dividers) {
            val x = width * minOf(divider, duration).toFloat() / duration
            // Each divider is dividerWidth pixels wide and ends at its x, so it sits inside the
            // segment before it.
            canvas.drawRect(x - dividerWidth, 0f, x, height.toFloat(), paint)
        }
    }
}
