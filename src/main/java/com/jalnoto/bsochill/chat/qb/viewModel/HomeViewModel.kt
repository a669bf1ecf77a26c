/*
 * Asks the backend to store a user's chat ID and reports the result through two LiveData fields.
 * The request is sent asynchronously with Retrofit. A reply whose apiResponseTypeID is 0 puts the
 * returned ID into quickbloxUserID. Every other outcome goes to checkResponse, where the first
 * PojoCheckResponse argument marks the path: 1 for a network failure, 2 for an exception or empty
 * body, and 3 for a reply the API rejected. Callers should therefore observe both fields.
 */
package com.jalnoto.bsochill.chat.qb.viewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log
import com.jalnoto.bsochill.models.retrofitModels.request.UpdateQuickbloxUserID
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.UpdateQuickBloxUserIDResponse
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class HomeViewModel:ViewModel() {

    val quickbloxUserID = MutableLiveData<Long>()
    val checkResponse = MutableLiveData<PojoCheckResponse>()

    fun updateQuickbloxUserID(
        userID:Int,
        userAuthenticationKey:String,
        membershipTypeID:Int,
        userDeviceID:Int
    ){
        // The caller supplies the user values, and APP_ID, VERSION_ID and API_KEY are added from
        // the shared Retrofit constants.
        val request = UpdateQuickbloxUserID(
            userID,
            userAuthenticationKey,
            membershipTypeID,
            userDeviceID,
            APP_ID,
            VERSION_ID,
            API_KEY
        )
        // enqueue returns at once. On Android, Retrofit runs the callbacks on the main thread,
        // which is why they can assign .value directly.
        RestClient.getClient().apiUpdateQBUserID(request)
            .enqueue(object : Callback<UpdateQuickBloxUserIDResponse> {
            override fun onFailure(call: Call<UpdateQuickBloxUserIDResponse>, t: Throwable) {
                // Code 1 carries the Throwable in the last slot, so no reply was received.
                checkResponse.value = PojoCheckResponse(1,null,null,null,t)
            }
            override fun onResponse(call: Call<UpdateQuickBloxUserIDResponse>, response: Response<UpdateQuickBloxUserIDResponse>
            ) {
                try {
                    // A null body, as Retrofit gives for non-2xx replies, throws an HttpException,
                    // which the catch passes on as code 2.
                    response.body()?.let {
                        // Logs the whole reply as JSON at error level.
                        Log.e("updateQuickbloxUserID", Gson().toJson(it))
                        // Only type 0 counts as success. For code 3, any other type and its
                        // message are copied into checkResponse.
                        if(it.apiResponseTypeID==0)
                            quickbloxUserID.value = it.apiResponseObject
                        else checkResponse.value = PojoCheckResponse(3,it.apiResponseTypeID,it.apiResponseMessage,null,null)
                    } ?: throw HttpException(response)
                }catch (e:java.lang.Exception){
                    // Code 2 also catches exceptions thrown inside the let block, such as one from
                    // the Gson logging, not just the HttpException.
                    checkResponse.value = PojoCheckResponse(2,null,null,e,null)
                }
            }
        })
    }
}
