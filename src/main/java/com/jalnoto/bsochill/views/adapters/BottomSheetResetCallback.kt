/*
 * Bottom sheet callback that, on each state change, checks the adapter's shared
 * bottomSheetBehavior and, if it has ended up hidden, puts it back to collapsed and redraws the
 * whole feed.
 */
package com.jalnoto.bsochill.views.adapters

import android.support.design.widget.BottomSheetBehavior
import android.view.View

class BottomSheetResetCallback(private val feedsHolder: FeedsListAdapter.FeedsHolder):
        BottomSheetBehavior.BottomSheetCallback()
{
    override fun onSlide(bottomSheet: View, slideOffset: Float) {

    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // The behavior's current state is read instead of newState, so the check reflects the
        // sheet itself.
        if (feedsHolder.adapter.bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN)
        {
            feedsHolder.adapter.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            feedsHolder.adapter.notifyDataSetChanged()
        }
    }
}
