/*
 * Click listener that opens a profile, using the userID of the post found at the holder's current
 * adapter position.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class ProfileRepeatClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(view: View) {
        feedsHolder.openProfile(feedsHolder.adapter.data[feedsHolder.adapterPosition].userID)
    }
}
