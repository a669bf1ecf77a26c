/*
 * Click listener that asks the holder to star its post, passing the holder's ivStar view.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class StarClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(v: View) {
        feedsHolder.starPost(feedsHolder.ivStar)
    }
}
