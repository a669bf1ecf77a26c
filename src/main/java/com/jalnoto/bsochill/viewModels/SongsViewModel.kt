/*
 * Loads a user's list of sounds and publishes it through soundsResponseList, with isLoading and
 * checkResponse following the same request-and-result pattern as the sign-up flow. The caller's
 * isLoader flag decides both whether the spinner is shown and whether transport and handling
 * failures are reported, while server-reported errors are always published.
 */
package com.jalnoto.bsochill.viewModels

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoSoundsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Sounds
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SongsViewModel : ViewModel() {
    var isLoading = MutableLiveData<Boolean>()
    val checkResponse = MutableLiveData<PojoCheckResponse>()
    val soundsResponseList = MutableLiveData<List<Sounds>>()

    fun getSongsList(
        lastSoundID: Int,
        userID: Int,
        userAuthenticationKey: String,
        membershipTypeID: Int,
        userDeviceID: Int,
        isLoader: Boolean
    ) {
        // With isLoader false the spinner stays off for the whole request; either callback sets it
        // false again.
        isLoading.value = isLoader
        RestClient.getClient().apiGetSongs(
            lastSoundID,
            userID,
            userAuthenticationKey,
            membershipTypeID,
            userDeviceID,
            APP_ID,
            VERSION_ID,
            API_KEY
        )
            .enqueue(object : Callback<PojoSoundsResponse> {
                override fun onFailure(call: Call<PojoSoundsResponse>, t: Throwable) {
                    isLoading.value = false
                    // With isLoader false a network failure is dropped silently, so such callers
                    // see no error for it.
                    if (isLoader)
                        checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }

                override fun onResponse(call: Call<PojoSoundsResponse>, response: Response<PojoSoundsResponse>) {
                    isLoading.value = false
                    Log.e("SongsListing", response.body().toString())
                    try {
                        if (response.body() != null) {
                            val soundsResponse = response.body()
                            if (soundsResponse != null) {
                                // A non-zero type ID is published as code 3 regardless of
                                // isLoader, unlike codes 1 and 2.
                                if (soundsResponse.apiResponseTypeID == 0) {
                                    // Each successful call replaces the published list with the
                                    // list from this response rather than adding to it.
                                    soundsResponseList.value = soundsResponse.apiResponseObject
                                } else
                                    checkResponse.value = PojoCheckResponse(
                                        3,
                                        soundsResponse.apiResponseTypeID,
                                        soundsResponse.apiResponseMessage,
                                        null,
                                        null
                                    )

                            }
                        } else throw HttpException(response)
                    } catch (e: Exception) {
                        // A missing body or an exception during handling is reported as code 2
                        // only when isLoader is true.
                        if (isLoader)
                            checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }

            })
    }
}
