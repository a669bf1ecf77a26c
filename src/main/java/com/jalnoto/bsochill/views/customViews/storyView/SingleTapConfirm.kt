/*
 * A gesture listener that returns true only from single-tap-up, so a GestureDetector's result
 * marks a completed tap.
 */
package com.jalnoto.bsochill.views.customViews.storyView

import android.view.GestureDetector
import android.view.MotionEvent

class SingleTapConfirm:GestureDetector.SimpleOnGestureListener(){
    override fun onSingleTapUp(event: MotionEvent):Boolean {
        return true
    }
}
