package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.retrofitModels.response.PojoAddComment
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.convertNumberToWords
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PostCommentCallback(private val holder: FeedsListAdapter.FeedsHolder, val commentText: String) : Callback<PojoAddComment> {

    override fun onResponse(call: Call<PojoAddComment>, response: Response<PojoAddComment>) {
        // Any exception here, such as a failed Post cast or a stale position, is swallowed
        // silently.
        try {
            if (response.body() != null) {
                val pojoAddComment = response.body()
                // Only apiResponseTypeID 0 counts as success. A null body or any other status
                // leaves the count unchanged.
                if (pojoAddComment?.apiResponseTypeID == 0) {
                    (holder.adapter.mContext as BaseAppCompatActivity).showSnackBar("Commented")
                    // The count is raised locally rather than refetched, for example from 41 to
                    // 42. adapterPosition must still point at this post.
                    val commentCount = (holder.adapter.data[holder.adapterPosition] as Post).comments+1
                    (holder.adapter.data[holder.adapterPosition] as Post).comments = commentCount
                    holder.tvComments.text = convertNumberToWords(commentCount)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onFailure(call: Call<PojoAddComment>, t: Throwable) {
    }
}
