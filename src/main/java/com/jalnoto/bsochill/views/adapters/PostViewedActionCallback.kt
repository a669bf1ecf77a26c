/*
 * Completes a Retrofit call returning PojoActionResponse without acting on it. The failure and
 * response handlers are both empty, so every outcome is ignored.
 */
package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostViewedActionCallback : Callback<PojoActionResponse> {
    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {}

    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {}
}
