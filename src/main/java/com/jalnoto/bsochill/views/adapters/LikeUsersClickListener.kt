/*
 * Click listener that calls the holder's openLikeUsers with the fixed argument 21 on every tap.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class LikeUsersClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(view: View) {
        feedsHolder.openLikeUsers(21)
    }
}
