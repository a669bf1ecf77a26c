/*
 * Click listener that opens the profile of the userID on the post at the holder's current adapter
 * position.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class ProfileClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(v: View) {
        feedsHolder.openProfile(feedsHolder.adapter.data[feedsHolder.adapterPosition].userID)
    }
}
