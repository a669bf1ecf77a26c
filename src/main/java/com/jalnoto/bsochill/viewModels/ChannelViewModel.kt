/*
 * Loads a channel list and one channel's posts through the REST client, and publishes the results
 * in LiveData fields for observers. Each method sets isLoading, enqueues an asynchronous Retrofit
 * call, then clears isLoading in the callback. The callback posts either the data list or a
 * PojoCheckResponse describing the failure. Both methods write failures to the same checkResponse
 * field. The observeLoader flag controls isLoading and whether transport or exception failures are
 * reported, while API-level rejections are always reported.
 */
package com.jalnoto.bsochill.viewModels

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.jalnoto.bsochill.models.appModels.Channel
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExploreDetails
import com.jalnoto.bsochill.models.retrofitModels.response.PojoHomeChannelResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ChannelViewModel : ViewModel() {

    /**
     * True while a request started with observeLoader is in flight; every callback resets it to
     * false, even for calls started with observeLoader false.
     */
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * The first constructor argument tags the failure kind: 1 from onFailure, 2 for an exception
     * or HTTP error inside onResponse, 3 for a body whose apiResponseTypeID is not 0.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()
    val channels = MutableLiveData<List<Channel>>()
    val channelPosts = MutableLiveData<List<Post>>()

    /**
     * Replaces channels with the page fetched for lastChannelId, which goes to the client
     * unchanged; APP_ID, VERSION_ID and API_KEY are added to every request.
     */
    fun getChannelList(lastChannelId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        // With observeLoader false this sets isLoading to false, so a silent call also clears a
        // loader left showing by another call.
        isLoading.value = observeLoader
        RestClient.getClient().apiChannels(lastChannelId, userId, deviceId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY).enqueue(object: Callback<PojoHomeChannelResponse> {
            override fun onFailure(call: Call<PojoHomeChannelResponse>, t: Throwable) {
                isLoading.value = false
                // Network failures reach checkResponse only when the caller observes the loader;
                // otherwise they are dropped.
                if(observeLoader)
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoHomeChannelResponse>, response: Response<PojoHomeChannelResponse>) {
                isLoading.value = false
                try {
                    // A null body, such as on an HTTP error status, throws an HttpException, which the
                    // catch reports as code 2.
                    if (response.body() != null) {
                        val pojoResponse = response.body()
                        if (pojoResponse != null) {
                            // An apiResponseTypeID of 0 marks success; any other value is reported
                            // as code 3 with the server message, whatever observeLoader is.
                            if (pojoResponse.apiResponseTypeID == 0) {
                                // The new list replaces the previous value rather than being
                                // appended to it.
                                channels.value = pojoResponse.apiResponseObject.channels
                            } else {
                                checkResponse.value = PojoCheckResponse(3, pojoResponse.apiResponseTypeID,
                                        pojoResponse.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)

                } catch (e: Exception) {
                    // Any exception raised while handling the response, including the
                    // HttpException above, becomes code 2.
                    if(observeLoader)
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * Follows the same flow as getChannelList, but fetches the posts of channelId after lastPostId
     * into channelPosts; its errors share the checkResponse field.
     */
    fun getChannelPosts(lastPostId: Int?, channelId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiChannelsPosts(lastPostId, channelId, userId, deviceId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY).enqueue(object: Callback<PojoExploreDetails> {
            override fun onFailure(call: Call<PojoExploreDetails>, t: Throwable) {
                isLoading.value = false
                if(observeLoader)
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoExploreDetails>, response: Response<PojoExploreDetails>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val pojoResponse = response.body()
                        if (pojoResponse != null) {
                            if (pojoResponse.apiResponseTypeID == 0) {
                                // Holds only this page of posts, replacing the earlier one.
                                channelPosts.value = pojoResponse.apiResponseObject.posts
                            } else {
                                checkResponse.value = PojoCheckResponse(3, pojoResponse.apiResponseTypeID,
                                        pojoResponse.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)

                } catch (e: Exception) {
                    // As in getChannelList, exceptions are reported only when observeLoader is
                    // true.
                    if(observeLoader)
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }
}
