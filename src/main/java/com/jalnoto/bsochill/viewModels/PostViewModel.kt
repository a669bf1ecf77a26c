/*
 * Fetches the users who liked, viewed or were tagged in a post, and publishes either the list or
 * an error through shared LiveData. Each method enqueues a Retrofit call built from the caller's
 * session fields plus the APP_ID, VERSION_ID and API_KEY constants. Its callbacks clear isLoading,
 * then write usersList or checkResponse. All three methods share these fields, so when calls
 * overlap, observers see whichever response arrives last.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoFollowResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class PostViewModel(application: Application) : AndroidViewModel(application) {

    val isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val checkResponse: MutableLiveData<PojoCheckResponse> = MutableLiveData()
    /**
     * The list type is nullable, so observers must handle a null value.
     */
    val usersList: MutableLiveData<List<Users>?> = MutableLiveData()

    fun getPostLikes(lastUserId: Int?, postId: Int, userId: Int, authKey: String,membershipId: Int,
                     deviceId: Int, observeLoader: Boolean) {
        // When observeLoader is false, isLoading is set to false here, so a load started without a
        // loader never turns it on.
        isLoading.value = observeLoader

        // lastUserId may be null and is passed through unchanged. postId goes first in the API
        // call even though it is this method's second parameter.
        RestClient.getClient().apiGetLikes(postId,lastUserId,userId,authKey,membershipId,deviceId,
            APP_ID, VERSION_ID, API_KEY).enqueue(object : Callback<PojoFollowResponse> {

            override fun onFailure(call: Call<PojoFollowResponse>, t: Throwable) {
                isLoading.value = false
                // Code 1 is published for transport failures and carries the Throwable, with no
                // server type ID or message.
                checkResponse.value = PojoCheckResponse(1,null,null,null,t)
            }

            override fun onResponse(call: Call<PojoFollowResponse>, response: Response<PojoFollowResponse>) {
                isLoading.value = false
                try {
                    // A null body throws an HttpException, which the catch reports as code 2.
                    if (response.body() != null) {
                        response.body()?.let {
                            // An apiResponseTypeID of 0 is the only success case. Any other value,
                            // for example 5, is passed on as code 3 with the server's ID and
                            // message.
                            if (it.apiResponseTypeID == 0)
                                usersList.value = it.apiResponseObject
                            else
                                checkResponse.value = PojoCheckResponse(3,it.apiResponseTypeID,it.apiResponseMessage,null,null)
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2,null,null,e,null)
                }
            }

        })
    }

    /**
     * Follows the same flow as getPostLikes through apiGetViews and fills the same usersList, so
     * it replaces any likes list already published.
     */
    fun getPostViews(lastUserId: Int?, postId: Int, userId: Int, authKey: String,membershipId: Int,
                     deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader

        RestClient.getClient().apiGetViews(postId,lastUserId,userId,authKey,membershipId,deviceId,
            APP_ID, VERSION_ID, API_KEY).enqueue(object : Callback<PojoFollowResponse> {

            override fun onFailure(call: Call<PojoFollowResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1,null,null,null,t)
            }

            override fun onResponse(call: Call<PojoFollowResponse>, response: Response<PojoFollowResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let {
                            if (it.apiResponseTypeID == 0)
                                usersList.value = it.apiResponseObject
                            else
                                checkResponse.value = PojoCheckResponse(3,it.apiResponseTypeID,it.apiResponseMessage,null,null)
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2,null,null,e,null)
                }
            }

        })
    }
    /**
     * Follows the same flow as getPostLikes through apiGetTaggedUsers, which takes an extra
     * argument after lastUserId that is always passed as null here.
     */
    fun getPostTaggedUsers(lastUserId: Int?, postId: Int, userId: Int, authKey: String,membershipId: Int,
                     deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader

        RestClient.getClient().apiGetTaggedUsers(postId,lastUserId,null,userId,authKey,membershipId,deviceId,
            APP_ID, VERSION_ID, API_KEY).enqueue(object : Callback<PojoFollowResponse> {

            override fun onFailure(call: Call<PojoFollowResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1,null,null,null,t)
            }

            override fun onResponse(call: Call<PojoFollowResponse>, response: Response<PojoFollowResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let {
                            if (it.apiResponseTypeID == 0)
                                usersList.value = it.apiResponseObject
                            else
                                checkResponse.value = PojoCheckResponse(3,it.apiResponseTypeID,it.apiResponseMessage,null,null)
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    // Any exception in this block, including the HttpException from a null body,
                    // ends up as code 2 with the exception attached.
                    checkResponse.value = PojoCheckResponse(2,null,null,e,null)
                }
            }

        })
    }
}
