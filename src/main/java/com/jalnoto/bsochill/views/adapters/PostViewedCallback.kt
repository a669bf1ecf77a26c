package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.appModels.GetLikeResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PostViewedCallback(val holder: FeedsListAdapter.FeedsHolder) : Callback<PojoActionResponse> {

    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
    }

    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
        // This is posted only when the adapter wants like results. Unlike LikePostCallback, the
        // second flag is set here instead of the first.
        if (holder.adapter.getPostLiked)
            EventBus.getDefault().postSticky(GetLikeResponse(holder.adapterPosition, false, true, false, false, holder.adapter.data[holder.adapterPosition] as Post))
    }
}
