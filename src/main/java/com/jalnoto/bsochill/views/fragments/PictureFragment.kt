/*
 * Shows a scrollable picture layout. When it is marked visible to the user, it has the host
 * HomeActivity stop all players. scrollToTop resets the NestedScrollView to offset 0,0.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.v4.widget.NestedScrollView
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.views.activities.HomeActivity

class PictureFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_picture

    override fun init() {}

    override fun bindViews(view: View) {}

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (activity != null && isVisibleToUser) {
            (activity as HomeActivity).stopAllPlayers()
        }
    }

    fun scrollToTop() {
        view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
    }

}
