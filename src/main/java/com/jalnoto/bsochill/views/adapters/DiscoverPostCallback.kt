/*
 * Retrofit callback for a discover action on a feed row; it only changes the row's discover
 * ImageView and never touches the holder's data or shows a message.
 */
package com.jalnoto.bsochill.views.adapters

import android.widget.ImageView
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DiscoverPostCallback(val holder: FeedsListAdapter.FeedsHolder, val ivDiscover: ImageView) : Callback<PojoActionResponse> {

    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
        // A network or conversion failure re-enables the icon so the user can tap again, with no
        // toast.
        ivDiscover.isEnabled = true
    }

    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
        // A success answer (0) locks the icon in the selected state; any other answer re-enables it.
        if (response.body()?.apiResponseTypeID == 0) {
            ivDiscover.isEnabled = false
            ivDiscover.isSelected = true
        } else {
            ivDiscover.isEnabled = true
        }
    }
}
