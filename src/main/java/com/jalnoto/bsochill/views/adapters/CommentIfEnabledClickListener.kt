/*
 * Click listener that starts commenting only when the post shown by this row allows comments.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

import com.jalnoto.bsochill.models.retrofitModels.response.Post

class CommentIfEnabledClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(v: View) {
        // adapterPosition is read at click time, so the lookup uses the row's current place in
        // data.
        val data = feedsHolder.adapter.data[feedsHolder.adapterPosition]
        if (data.isCommentsOn)
        {
            feedsHolder.commentPost()
        }
    }
}
