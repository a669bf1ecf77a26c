/*
 * Fetches a list of UsersByUnreadPosts for one signed-in user through an asynchronous Retrofit
 * call and hands the outcome to observers as LiveData. getUsersByUnreadPosts sets isLoading,
 * enqueues the request with the shared APP_ID, VERSION_ID and API_KEY, and its callback clears
 * isLoading before posting either the users or an error record. Error records put 1 first for a
 * failed call, 2 for an exception while reading the reply and 3 for a non-zero apiResponseTypeID.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoUsersByUnreadPostsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.UsersByUnreadPosts
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class FollowingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set to showLoader when a request starts and to false when it ends, so a call with showLoader
     * false keeps it false throughout.
     */
    val isLoading = MutableLiveData<Boolean>()
    val usersResponse = MutableLiveData<List<UsersByUnreadPosts>>()
    val checkResponse = MutableLiveData<PojoCheckResponse>()

    fun getUsersByUnreadPosts(
        userID: Int,
        userAuthenticationKey: String,
        membershipTypeID: Int,
        userDeviceID: Int,
        lastPostID: Int?,
        showLoader: Boolean
    ) {

        isLoading.value = showLoader

        // A null lastPostID is passed on as null; any other value is widened to Long before the
        // call.
        RestClient.getClient()
            .apiGetUsersByUnreadPosts(
                userID, userAuthenticationKey, membershipTypeID, userDeviceID, APP_ID, VERSION_ID, API_KEY, lastPostID?.toLong()
            ).enqueue(object : Callback<PojoUsersByUnreadPostsResponse> {
                override fun onResponse(call: Call<PojoUsersByUnreadPostsResponse>, response: Response<PojoUsersByUnreadPostsResponse>) {

                    isLoading.value = false

                    try {
                        if (response.body() != null) {

                            response.body()?.let { result ->

                                if (result.apiResponseTypeID == 0) {

                                    // Each success replaces the previous list value rather than
                                    // adding to it, so a page fetched after lastPostID overwrites
                                    // the earlier page here.
                                    usersResponse.value = result.apiResponseObject.users

                                } else {

                                    checkResponse.value = PojoCheckResponse(
                                        3, result.apiResponseTypeID, result.apiResponseMessage, null, null
                                    )
                                }
                            }
                        } else throw HttpException(response)
                    } catch (e: Exception) {
                        // Besides a missing body, this also catches any exception raised while
                        // reading result inside the let block; with showLoader false the error is
                        // dropped and observers see only isLoading turn false.
                        if (showLoader) checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }

                override fun onFailure(call: Call<PojoUsersByUnreadPostsResponse>, t: Throwable) {

                    isLoading.value = false

                    if (showLoader) checkResponse.value =
                        PojoCheckResponse(1, null, null, null, t)
                }

            })
    }


}
