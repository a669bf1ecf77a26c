package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The post's row goes once the server accepts the delete; a failure shows the throwable's message.
 */
internal class DeletePostCallback(private val holder: FeedsListAdapter.FeedsHolder, private val post: Post) : Callback<PojoActionResponse> {

    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
        showToast(t.localizedMessage, holder.adapter.mContext)
    }

    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
        if (response.body()?.apiResponseTypeID == 0) holder.removePost(post)
    }
}
