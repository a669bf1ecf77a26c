/*
 * ViewPager subclass that can turn off finger swiping. The swipeable flag is read once from XML at
 * construction and defaults to true. When the flag is false, both touch hooks return false before
 * calling ViewPager, so drags never change the page.
 */
package com.jalnoto.bsochill.views.customViews.customViewpager

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import com.jalnoto.bsochill.R

class NonSwipeableViewpager : ViewPager {
    private var swipeable = true
        get() = field
        set(value) {field=value}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.NonSwipeableViewpager)
        try {
            // Index 0 is the first attribute of the NonSwipeableViewpager styleable. If it is left
            // out, swiping stays on.
            swipeable = array.getBoolean(0, true)
        } finally {
            array.recycle()
        }

    }

    /**
     * Because && short-circuits, super is never called when swiping is off.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return this.swipeable && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return this.swipeable && super.onTouchEvent(event)

    }
}
