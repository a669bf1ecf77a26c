package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both outcomes of the delete request are ignored, so the row shows no result.
 */
internal class DeletePostCallback : Callback<PojoActionResponse> {

    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {

    }

    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {

    }
}
