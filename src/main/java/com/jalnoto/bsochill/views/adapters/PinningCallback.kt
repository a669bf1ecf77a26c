package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The holder supplies the context for the toast. A failed pin request only surfaces the
 * throwable's message; any answer but success (0) puts the post's old pin back.
 */
internal class PinningCallback(private val holder: FeedsListAdapter.FeedsHolder, private val pinning: Boolean,
                               private val post: Post) : Callback<PojoActionResponse> {

    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
        showToast(t.localizedMessage, holder.adapter.mContext)
    }

    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
        if (response.body()?.apiResponseTypeID == 0) return
        post.isPinned = !pinning
        val position = holder.adapter.data.indexOf(post)
        if (position >= 0) holder.adapter.updateMyPosts?.updatePostList(position, 5, post)
    }
}
