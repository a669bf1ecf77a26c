/*
 * Click listener that forwards every tap to the holder's commentPost, whatever view was clicked.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class CommentClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(v: View) {
        feedsHolder.commentPost()
    }
}
