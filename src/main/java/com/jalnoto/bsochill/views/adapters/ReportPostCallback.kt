/*
 * Shows a toast for the outcome of a report request: the throwable's message on failure, a
 * confirmation only when apiResponseTypeID is 0, and nothing for any other status or a null body.
 */
package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ReportPostCallback(val holder: FeedsListAdapter.FeedsHolder) : Callback<PojoActionResponse> {

    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
        showToast(t.localizedMessage, holder.adapter.mContext)
    }

    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
        // Any exception thrown while handling the body is shown as a toast instead of propagating.
        try {
            if (response.body() != null) {
                val pojoLikeUnlike = response.body()
                if (pojoLikeUnlike?.apiResponseTypeID == 0) {
                    showToast("Report Post Successfully", holder.adapter.mContext)
                }
            }
        } catch (e: Exception) {
            showToast(e.localizedMessage, holder.adapter.mContext)
        }
    }
}
