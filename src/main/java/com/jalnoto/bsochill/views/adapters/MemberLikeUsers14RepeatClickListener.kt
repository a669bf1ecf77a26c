/*
 * Click listener that calls openLikeUsers(14) only if the adapter's deviceData exists and its
 * membershipTypeID is 3; otherwise the tap is ignored.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class MemberLikeUsers14RepeatClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(view: View) {
        if (feedsHolder.adapter.deviceData != null &&
                feedsHolder.adapter.deviceData?.membershipTypeID == 3)
        {
            feedsHolder.openLikeUsers(14)
        }
    }
}
