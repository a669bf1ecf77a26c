/*
 * After a view request, any response, whatever its status, posts a sticky GetLikeResponse with
 * only its second flag true, if the adapter's getPostLiked is set; failures are ignored.
 */
package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.appModels.GetLikeResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PostViewedCallback(val holder: FeedsListAdapter.FeedsHolder) : Callback<PojoActionResponse> {

    /**
     * Captured at construction; an out-of-range position gives a null post and so no event.
     */
    private val position = holder.adapterPosition
    private val post = holder.adapter.data.getOrNull(position)

    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
    }

    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
        if (holder.adapter.getPostLiked && post != null)
            EventBus.getDefault().postSticky(GetLikeResponse(position, false, true, false, false, post))
    }
}
