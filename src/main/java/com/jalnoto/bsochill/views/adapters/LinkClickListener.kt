/*
 * Click listener that forwards every tap to the holder's openLink.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class LinkClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(v: View) {
        feedsHolder.openLink()
    }
}
