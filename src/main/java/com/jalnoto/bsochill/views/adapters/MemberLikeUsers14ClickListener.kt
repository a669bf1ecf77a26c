/*
 * Click listener that calls openLikeUsers(14) only when the adapter has deviceData with
 * membershipTypeID 3; in any other case the tap does nothing.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class MemberLikeUsers14ClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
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
