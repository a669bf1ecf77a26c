/*
 * Re-enables both like icons of a feed row once a like request ends, success or not; any response,
 * whatever its status, also posts a sticky GetLikeResponse when the adapter's getPostLiked is set.
 */
package com.jalnoto.bsochill.views.adapters

import android.widget.ImageView
import com.jalnoto.bsochill.models.appModels.GetLikeResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class LikePostCallback(val holder: FeedsListAdapter.FeedsHolder, private val ivLike: ImageView) : Callback<PojoActionResponse> {

    /**
     * Captured at construction, so the event names the post the row showed then; position -1 gives
     * a null post and no event.
     */
    private val position = holder.adapterPosition
    private val post = if (position >= 0) holder.adapter.data[position] else null

    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
        ivLike.isEnabled = true
        holder.ivSliderLike.isEnabled = true
    }

    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
        ivLike.isEnabled = true
        holder.ivSliderLike.isEnabled = true
        if (holder.adapter.getPostLiked && post != null)
            EventBus.getDefault().postSticky(GetLikeResponse(position, true, false, false, false, post))
    }
}
