package com.jalnoto.bsochill.views.customViews.carousalView

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * A horizontal picker: its pages are the choices, swiped sideways, and currentItem is the one
 * picked (0 until a page is chosen).
 */
class CarouselPicker(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
