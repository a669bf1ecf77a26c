/*
 * Backs game screens with two Retrofit loads: a page of games, and a page of posts for one game.
 * getGamesList and getDetailsGamesList follow the same path: they set isLoading, enqueue the
 * request with APP_ID, VERSION_ID and API_KEY, then clear isLoading in the callback and post
 * either the result list or an error record. Both methods share isLoading and checkResponse, so
 * while requests overlap the first one to finish sets isLoading to false, and an error from either
 * lands in the same LiveData. Error records put 1 first for a failed call, 2 for an exception
 * while reading the reply and 3 for a non-zero apiResponseTypeID.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.jalnoto.bsochill.models.retrofitModels.response.Game
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExploreDetails
import com.jalnoto.bsochill.models.retrofitModels.response.PojoGamesResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class GameViewModel(application: Application) : AndroidViewModel(application) {

    val isLoading = MutableLiveData<Boolean>()
    val gamesList = MutableLiveData<List<Game>>()
    /**
     * Holds the last error record from either method; with observeLoader false, codes 1 and 2 are
     * never posted here, but code 3 still is.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()

    val gameDetailsList = MutableLiveData<List<Post>>()

    /**
     * lastGameId is passed as given, null included, to page the list; each success replaces
     * gamesList rather than adding to it.
     */
    fun getGamesList(lastGameId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {

        isLoading.value = observeLoader

        RestClient.getClient()
            .apiGetGames(
                lastGameId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY
            ).enqueue(object : Callback<PojoGamesResponse> {
                override fun onResponse(call: Call<PojoGamesResponse>, response: Response<PojoGamesResponse>) {

                    isLoading.value = false

                    try {
                        // A null body throws an HttpException, which the catch reports as code 2.
                        if (response.body() != null) {

                            response.body()?.let { result ->

                                if (result.apiResponseTypeID == 0) {

                                    gamesList.value = result.apiResponseObject.games

                                } else {

                                    checkResponse.value = PojoCheckResponse(
                                        3, result.apiResponseTypeID, result.apiResponseMessage, null, null
                                    )
                                }
                            }
                        } else throw HttpException(response)
                    } catch (e: Exception) {
                        if (observeLoader) checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }

                override fun onFailure(call: Call<PojoGamesResponse>, t: Throwable) {

                    isLoading.value = false

                    if (observeLoader) checkResponse.value =
                        PojoCheckResponse(1, null, null, null, t)
                }

            })
    }

    /**
     * Same flow as getGamesList, but the request is for the posts of gameId, paged by lastGameId,
     * and a success replaces gameDetailsList.
     */
    fun getDetailsGamesList(
        gameId: Int,
        lastGameId: Int?,
        userId: Int,
        authKey: String,
        membershipId: Int,
        deviceId: Int,
        observeLoader: Boolean
    ) {

        isLoading.value = observeLoader

        RestClient.getClient()
            .apiGamePosts(
                gameId, lastGameId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY
            ).enqueue(object : Callback<PojoExploreDetails> {
                override fun onResponse(call: Call<PojoExploreDetails>, response: Response<PojoExploreDetails>) {

                    isLoading.value = false

                    try {
                        if (response.body() != null) {

                            response.body()?.let { result ->

                                if (result.apiResponseTypeID == 0) {

                                    gameDetailsList.value = result.apiResponseObject.posts

                                } else {

                                    checkResponse.value = PojoCheckResponse(
                                        3, result.apiResponseTypeID, result.apiResponseMessage, null, null
                                    )
                                }
                            }
                        } else throw HttpException(response)
                    } catch (e: Exception) {
                        // Besides a missing body, this catches any exception raised while reading
                        // result inside the let block; with observeLoader false it is dropped and
                        // the caller sees only isLoading turn false.
                        if (observeLoader) checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }

                override fun onFailure(call: Call<PojoExploreDetails>, t: Throwable) {

                    isLoading.value = false

                    // onFailure covers a call that got no usable reply; it posts code 1 with the
                    // Throwable in the last slot, again only when observeLoader is true.
                    if (observeLoader) checkResponse.value =
                        PojoCheckResponse(1, null, null, null, t)
                }

            })
    }


}
