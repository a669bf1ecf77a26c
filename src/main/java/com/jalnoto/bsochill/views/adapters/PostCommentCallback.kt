package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.retrofitModels.response.PojoAddComment
import com.jalnoto.bsochill.utils.convertNumberToWords
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PostCommentCallback(private val holder: FeedsListAdapter.FeedsHolder, val commentText: String) : Callback<PojoAddComment> {

    private val post = holder.adapter.data.getOrNull(holder.adapterPosition)

    override fun onResponse(call: Call<PojoAddComment>, response: Response<PojoAddComment>) {
        // Any exception here, such as a context that is not a BaseAppCompatActivity, becomes a
        // toast.
        try {
            if (response.body() != null) {
                val pojoAddComment = response.body()
                // Only apiResponseTypeID 0 counts as success. Any other status shows the server's
                // message and leaves the count unchanged; a null body leaves it silently.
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
                } else showToast(pojoAddComment?.apiResponseMessage, holder.adapter.mContext)
            }
        } catch (e: Exception) {
            showToast(e.localizedMessage, holder.adapter.mContext)
        }
    }

    override fun onFailure(call: Call<PojoAddComment>, t: Throwable) {
        showToast(t.localizedMessage, holder.adapter.mContext)
    }
}
