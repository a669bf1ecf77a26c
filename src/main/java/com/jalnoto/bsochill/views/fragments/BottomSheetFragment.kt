/*
 * Shows a layout that holds a bottom sheet and flips the sheet's state once when the fragment
 * initialises. bindViews stores the sheet view and init reads it, so bindViews must run first or
 * the lateinit field throws.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.LinearLayout

import com.jalnoto.bsochill.R

class BottomSheetFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_bottom_sheet

    // The bottom sheet view
    private lateinit var mBottomSheet: LinearLayout

    override fun bindViews(view: View) {
        mBottomSheet = view.findViewById(R.id.bottom_sheet)
    }

    override fun init() {
        initializeBottomSheet()
    }

    /**
     * BottomSheetBehavior.from throws if the view's CoordinatorLayout params carry no
     * BottomSheetBehavior. A collapsed sheet is expanded, and any other state, such as expanded or
     * hidden, is set to collapsed.
     */
    private fun initializeBottomSheet() {
        // Setting up the BottomSheetBehaviour
        val mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet)
        // Toggle between collapsed and expanded

        if (mBottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED)
            mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        else
            mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED

        mBottomSheetBehavior!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The slide callback returns early once the fragment is no longer added and
                // otherwise does nothing; onStateChanged is empty.
                if (!isAdded) return

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }

        })
    }


}
