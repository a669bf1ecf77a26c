/*
 * Sends the user's notification on/off choice to the server and tracks only whether that request
 * is in flight. updateNotificationStatus packs its arguments and the APP_ID, VERSION_ID and
 * API_KEY constants into one UpdateNotificationStatus body and sets isLoading to true. Both
 * callbacks set isLoading back to false without reading the response, so observers see a failed or
 * rejected update only as the loader stopping.
 */
package com.jalnoto.bsochill.viewModels

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.jalnoto.bsochill.models.retrofitModels.request.UpdateNotificationStatus
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCommonResponse
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsViewModel : ViewModel() {


    /**
     * Declared var, so observers attached to the current object would not see a replacement
     * instance.
     */
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val checkResponse: MutableLiveData<PojoCheckResponse> = MutableLiveData()

    fun updateNotificationStatus(isNotificationEnabled: Boolean, userId: Int, authKey: String,
                                 membershipId: Int, deviceId: Int) {
        isLoading.value = true
        RestClient.getClient().apiUpdateNotifications(UpdateNotificationStatus(isNotificationEnabled, userId, authKey,
            membershipId, deviceId, APP_ID, VERSION_ID, API_KEY)).enqueue(object : Callback<PojoCommonResponse> {
            override fun onFailure(call: Call<PojoCommonResponse>, t: Throwable) {
                isLoading.value = false
            }

            override fun onResponse(call: Call<PojoCommonResponse>, response: Response<PojoCommonResponse>) {
                isLoading.value = false
            }
        })
    }

}
