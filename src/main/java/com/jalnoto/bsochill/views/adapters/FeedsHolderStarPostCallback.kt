/*
 * Turns the end of a star request into UI and event updates: both star views are re-enabled
 * whether the call fails or returns, and on any server response with the adapter's getPostLiked
 * set, a sticky GetLikeResponse is posted for the starred post.
 */
package com.jalnoto.bsochill.views.adapters

import android.widget.ImageView

import com.jalnoto.bsochill.models.appModels.GetLikeResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedsHolderStarPostCallback(private val holder: FeedsListAdapter.FeedsHolder,
                                  private val ivStar: ImageView) :
        Callback<PojoActionResponse> {
    /**
     * The post is captured when the callback is created, so the callback still refers to it if
     * rows shift later; getOrNull gives null for an unbound holder (position -1), and then no
     * event is sent.
     */
    private val post = holder.adapter.data.getOrNull(holder.adapterPosition)

    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
        ivStar.isEnabled = true
        holder.ivSliderStar.isEnabled = true
    }

    override fun onResponse(call: Call<PojoActionResponse>,
                            response: Response<PojoActionResponse>) {
        ivStar.isEnabled = true
        holder.ivSliderStar.isEnabled = true

        if (holder.adapter.getPostLiked && post != null) {
            // The index is looked up again because the post may have moved while the request ran;
            // a post no longer in data gives -1, and no event is sent.
            val position = holder.adapter.data.indexOf(post)
            if (position >= 0) {
                EventBus.getDefault().postSticky(
                        GetLikeResponse(position, false, false, false, true, post))
            }
        }
    }
}
