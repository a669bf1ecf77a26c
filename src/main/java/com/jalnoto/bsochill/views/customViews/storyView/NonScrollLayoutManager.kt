/*
 * Horizontal list layout that reports it cannot scroll on either axis, so RecyclerView ignores
 * user drags and flings.
 */
package com.jalnoto.bsochill.views.customViews.storyView

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

class NonScrollLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {

    override fun canScrollHorizontally(): Boolean  = false

    override fun canScrollVertically(): Boolean  = false
}
