package com.jalnoto.bsochill.views.customViews.storyView

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar

/**
 * One progress bar a story of a post. The current bar fills over its story's duration (a fixed
 * time unless setCustomDuration gives the video's length); a full bar moves on to the next story
 * (onNext), and after the last one the listener hears onComplete.
 */
class StoriesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    interface StoriesListener {
        fun onNext(index: Int)
        fun onPrev(index: Int)
        fun onComplete()
    }

    var storiesListener: StoriesListener? = null
    private val bars = mutableListOf<ProgressBar>()
    private val durations = mutableListOf<Long>()
    private var current = -1
    private var paused = false
    private var animator: ValueAnimator? = null

    /**
     * Clears the bars and makes count new ones, each with the fixed image duration.
     */
    fun setStoriesCount(count: Int) {
        stop()
        removeAllViews()
        bars.clear()
        durations.clear()
        current = -1
        paused = false
        repeat(count) {
            val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            bar.max = MAX
            addView(bar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginEnd = 4 })
            bars.add(bar)
            durations.add(STORY_DURATION)
        }
    }

    /**
     * A duration of 0 or less (unknown) keeps the fixed one. The current story restarts with it.
     */
    fun setCustomDuration(time: Long, position: Int) {
        if (time <= 0 || position !in durations.indices) return
        durations[position] = time
        if (position == current) start(position)
    }

    fun playStories() {
        if (bars.isNotEmpty()) start(0)
    }

    fun pause() {
        paused = true
        animator?.pause()
    }

    fun resume() {
        paused = false
        animator?.resume()
    }

    /** Ends the playing story at once: the next starts, or onComplete after the last. */
    fun skip() {
        if (animator == null) return
        stop()
        next()
    }

    /** Goes back one story (the first story starts again). */
    fun reverse() {
        if (current !in bars.indices) return
        val index = maxOf(current - 1, 0)
        start(index)
        storiesListener?.onPrev(index)
    }

    private fun start(index: Int) {
        stop()
        current = index
        for (i in bars.indices) bars[i].progress = if (i < index) MAX else 0
        animator = ValueAnimator.ofInt(0, MAX).setDuration(durations[index]).apply {
            interpolator = LinearInterpolator()
            addUpdateListener { bars[index].progress = it.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    next()
                }
            })
            start()
            if (paused) pause()
        }
    }

    private fun next() {
        if (current + 1 < bars.size) {
            start(current + 1)
            storiesListener?.onNext(current)
        } else {
            bars[current].progress = MAX
            animator = null
            storiesListener?.onComplete()
        }
    }

    // cancel() also ends the animator, so its listeners go first.
    private fun stop() {
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val MAX = 1000
        private const val STORY_DURATION = 5000L
    }
}
