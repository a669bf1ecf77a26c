/*
 * Click listener that asks the holder to like its post, passing the holder's ivLike view along.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class LikeClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder) :
        View.OnClickListener {
    override fun onClick(v: View) {
        feedsHolder.likePost(feedsHolder.ivLike)
    }
}
