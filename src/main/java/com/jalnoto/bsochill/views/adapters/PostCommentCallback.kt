package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.retrofitModels.response.PojoAddComment
import com.jalnoto.bsochill.utils.convertNumberToWords
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PostCommentCallback(private val holder: FeedsListAdapter.FeedsHolder, val commentText: String) : Callback<PojoAddComment> {

    private val post = holder.adapter.data.getOrNull(holder.adapterPosition)

    override fun onResponse(call: Call<PojoAddComment>, response: Response<PojoAddComment>) {
        // Any exception here, such as a context that is not a BaseAppCompatActivity, is swallowed
        // silently.
        try {
            if (response.body() != null) {
                val pojoAddComment = response.body()
                // Only apiResponseTypeID 0 counts as success. A null body or any other status
                // leaves the count unchanged.
                if (pojoAddComment?.apiResponseTypeID == 0) {
                    (holder.adapter.mContext as BaseAppCompatActivity).showSnackBar("Commented")
                    // The count is raised locally rather than refetched, for example from 41 to
                    // 42. The holder is only updated if it still shows this post.
                    if (post != null) {
                        val commentCount = post.comments+1
                        post.comments = commentCount
                        if (holder.adapter.data.getOrNull(holder.adapterPosition) === post) {
                            holder.tvComments.text = convertNumberToWords(commentCount)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onFailure(call: Call<PojoAddComment>, t: Throwable) {
    }
}
