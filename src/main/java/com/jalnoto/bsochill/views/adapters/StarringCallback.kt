package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The holder supplies the context for the toast. A failed star request only surfaces the
 * throwable's message.
 */
internal class StarringCallback(private val holder: FeedsListAdapter.FeedsHolder, private val starring: Boolean) : Callback<PojoActionResponse> {

    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
        showToast(t.localizedMessage, holder.adapter.mContext)
    }

    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
    }
}
