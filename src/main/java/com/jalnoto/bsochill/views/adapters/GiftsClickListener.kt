/*
 * Click listener that opens or closes a feed row's gifts bottom sheet and pauses or resumes that
 * row's player to match. The row's coordinator_layout is made visible first. Then the adapter's
 * shared bottomSheetBehaviorGifts is toggled between collapsed and expanded. A callback installed
 * on each tap keeps layout visibility and playback in step when the sheet settles by dragging.
 * Last, the holder's setImages runs.
 */
package com.jalnoto.bsochill.views.adapters

import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.view.View

import com.jalnoto.bsochill.R

class GiftsClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder,
                         private val itemView: View)
    : View.OnClickListener
{
    override fun onClick(v: View) {
        // The container may be GONE after an earlier close and must be visible before the sheet
        // expands.
        if (itemView.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
                        .visibility == View.GONE)
        {
            itemView.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
                    .visibility = View.VISIBLE
        }
        // Any state but collapsed, such as expanded or dragging, counts as open and collapses the
        // sheet.
        if (feedsHolder.adapter.bottomSheetBehaviorGifts.state == BottomSheetBehavior
                        .STATE_COLLAPSED)
        {
            feedsHolder.adapter.bottomSheetBehaviorGifts.state = BottomSheetBehavior
                    .STATE_EXPANDED
            feedsHolder.adapter.stopPlayer(feedsHolder.mPosition)
        }
        else
        {
            feedsHolder.adapter.bottomSheetBehaviorGifts.state = BottomSheetBehavior
                    .STATE_COLLAPSED
            feedsHolder.adapter.resumePlayer(feedsHolder.mPosition)
        }

        // setBottomSheetCallback replaces the previous callback, so the sheet keeps one, bound to
        // this row's itemView and mPosition.
        feedsHolder.adapter.bottomSheetBehaviorGifts.setBottomSheetCallback(object :
                BottomSheetBehavior
                .BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Collapsed with the container still visible means the sheet was closed: hide the
                // container and resume playback.
                if (feedsHolder.adapter.bottomSheetBehaviorGifts.state ==
                        BottomSheetBehavior.STATE_COLLAPSED && itemView
                                .findViewById<CoordinatorLayout>(R.id.coordinator_layout)
                                .visibility == View.VISIBLE
                )
                {
                    itemView.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
                            .visibility = View.GONE
                    feedsHolder.adapter.resumePlayer(feedsHolder.mPosition)
                }
                else if (feedsHolder.adapter.bottomSheetBehaviorGifts.state ==
                        BottomSheetBehavior.STATE_EXPANDED
                        && itemView.findViewById<CoordinatorLayout>(R.id
                                .coordinator_layout)
                                .visibility == View.GONE)
                {
                    itemView.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
                            .visibility = View.VISIBLE
                    feedsHolder.adapter.stopPlayer(feedsHolder.mPosition)
                }
            }
        })

        feedsHolder.setImages()
    }
}
