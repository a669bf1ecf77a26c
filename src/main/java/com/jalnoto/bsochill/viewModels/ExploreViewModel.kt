/*
 * Fetches explore-screen data from the REST backend through RestClient and publishes the results
 * as LiveData for the UI to observe. Each public method enqueues one asynchronous Retrofit call
 * with the caller's session values plus the APP_ID, VERSION_ID and API_KEY constants. On success
 * it writes that endpoint's list into a dedicated LiveData. Every method sends errors to the
 * single shared checkResponse, tagged 1 for a transport failure, 2 for an exception or a missing
 * body, and 3 for a body whose apiResponseTypeID is not 0. Most methods also drive the shared
 * isLoading flag, setting it before the request and clearing it in both callbacks.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.jalnoto.bsochill.models.retrofitModels.response.Banner
import com.jalnoto.bsochill.models.retrofitModels.response.Category
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.jalnoto.bsochill.models.retrofitModels.response.HashTags
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExploreBanner
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExploreCategories
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExploreDetails
import com.jalnoto.bsochill.models.retrofitModels.response.PojoHashResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoSearchResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * All methods share isLoading and checkResponse, so overlapping requests race on them: the first
 * call to finish sets isLoading to false while others may still be running, and an observer of
 * checkResponse cannot tell which request produced a given error.
 */
class ExploreViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set to the caller's observeLoader value (always true in searchAllHashTags) when a request
     * starts and to false in every callback; exploreHome never touches it.
     */
    val isLoading = MutableLiveData<Boolean>()

    /**
     * Carries a status code first: 1 holds the Throwable from onFailure, 2 holds the caught
     * Exception, and 3 holds the server's apiResponseTypeID and apiResponseMessage.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()
    val bannerResponse = MutableLiveData<List<Banner>>()
    val categories = MutableLiveData<List<Category>>()
    val challenges = MutableLiveData<List<Challenges>>()
    /**
     * Written by both loadExploreDetails and getChallengePosts, so an observer receives pages from
     * either request.
     */
    val postLists = MutableLiveData<List<Post>>()
    val searchUserList = MutableLiveData<List<Users>>()
    val hashTagsList = MutableLiveData<List<HashTags>>()
    /**
     * Written by both getChannelPosts and getSoundPosts, so one observer receives results from
     * both.
     */
    val channelPosts = MutableLiveData<List<Post>>()
    val challengeDetail = MutableLiveData<List<Challenges>>()


    /**
     * Loads the banners for the given location type without changing isLoading, so a loader shown
     * by another request is left as it is.
     */
    fun exploreHome(userId: Int, bannerLocationTypeId: Int, authKey: String, membershipId: Int, deviceId: Int) {
        RestClient.getClient().apiExploreBanner(
            userId, bannerLocationTypeId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY
        ).enqueue(object : Callback<PojoExploreBanner> {
            override fun onFailure(call: Call<PojoExploreBanner>, t: Throwable) {
                // Transport-level failures such as no connection or a timeout reach this path, not
                // onResponse.
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            // Retrofit on Android delivers enqueue callbacks on the main thread, which is why
            // assigning LiveData.value directly is allowed here.
            override fun onResponse(call: Call<PojoExploreBanner>, response: Response<PojoExploreBanner>) {
                try {
                    // Retrofit leaves the body null for a non-2xx status; such a response throws an
                    // HttpException, which the catch reports as code 2.
                    if (response.body() != null) {
                        // An apiResponseTypeID of 0 is the only value treated as success; every
                        // other value is reported without touching bannerResponse.
                        response.body()?.let { body ->
                            if (body.apiResponseTypeID == 0) {
                                bannerResponse.value = body.apiResponseObject.banners
                            } else {
                                // For example, a body with apiResponseTypeID 5 produces
                                // PojoCheckResponse(3, 5, apiResponseMessage, null, null), and
                                // bannerResponse keeps its previous value.
                                checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    // Assigning a LiveData value notifies active observers synchronously, so an
                    // exception thrown inside an observer is also caught here and reported as code
                    // 2.
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * Passes lastCategoryId through unchanged as the paging cursor; each successful page replaces
     * the value of categories, so any appending to earlier pages is left to the observer.
     */
    fun loadCategories(userId: Int, authKey: String, membershipId: Int, deviceId: Int, lastCategoryId: Int?, observeLoader: Boolean) {
        // Passing false clears any loader left on by another request; it does not leave the flag
        // unchanged.
        isLoading.value = observeLoader
        RestClient.getClient().apiGetExploreCategories(
            userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY, lastCategoryId
        ).enqueue(object : Callback<PojoExploreCategories> {
            override fun onFailure(call: Call<PojoExploreCategories>, t: Throwable) {
                // The flag is cleared before the error is posted, so an observer that reacts to
                // checkResponse already sees the loader off.
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoExploreCategories>, response: Response<PojoExploreCategories>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { body ->
                            if (body.apiResponseTypeID == 0) {
                                categories.value = body.apiResponseObject.categories
                            } else {
                                checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * The challenge list endpoint returns the same PojoExploreCategories shape as the category
     * endpoint; only its challenges field is read here.
     */
    fun loadChallenges(userId: Int, authKey: String, membershipId: Int, deviceId: Int, lastChallengeId: Int?, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiGetExploreChallenges(
            userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY, lastChallengeId
        ).enqueue(object : Callback<PojoExploreCategories> {
            override fun onFailure(call: Call<PojoExploreCategories>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoExploreCategories>, response: Response<PojoExploreCategories>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { body ->
                            if (body.apiResponseTypeID == 0) {
                                // Each page replaces the value of challenges with that page's list
                                // rather than adding to it.
                                challenges.value = body.apiResponseObject.challenges
                            } else {
                                checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * For example, type 6 with id 42 sends 42 as the third argument and null as the fourth, type 7
     * sends null then 42, and any other type sends null for both.
     */
    fun loadExploreDetails(
        lastPostId: Int?, type: Int, id: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int,
        observeLoader: Boolean
    ) {
        isLoading.value = observeLoader
        // The type decides which of the two filter arguments receives the id
        RestClient.getClient().apiGetExploreDetails(
            lastPostId, "", if (type == 6) id else null, if (type == 7) id else null, deviceId, userId, authKey,
            membershipId, APP_ID, VERSION_ID, API_KEY
        ).enqueue(object : Callback<PojoExploreDetails> {
            override fun onFailure(call: Call<PojoExploreDetails>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoExploreDetails>, response: Response<PojoExploreDetails>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { body ->
                            if (body.apiResponseTypeID == 0) {
                                // The loaded posts go to postLists, the same LiveData that
                                // getChallengePosts fills.
                                postLists.value = body.apiResponseObject.posts
                            } else {
                                checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * Sends searchString and the lastUserID cursor unchanged; each response replaces the value of
     * searchUserList.
     */
    fun searchUsers(lastUserID: Int?, searchString: String, userId: Int, deviceId: Int, membershipId: Int, authKey: String, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiSearchUsers(
            lastUserID, searchString, userId, deviceId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY
        ).enqueue(object : Callback<PojoSearchResponse> {
            override fun onFailure(call: Call<PojoSearchResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoSearchResponse>, response: Response<PojoSearchResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { body ->
                            if (body.apiResponseTypeID == 0) {
                                searchUserList.value = body.apiResponseObject.users
                            } else {
                                checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * Takes no observeLoader argument and no paging cursor, so the loader is always switched on
     * and one response gives the whole result.
     */
    fun searchAllHashTags(searchString: String, userId: Int, deviceId: Int, membershipId: Int, authKey: String) {
        isLoading.value = true
        RestClient.getClient().apiSearchHashTags(
            searchString, userId, deviceId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY
        ).enqueue(object : Callback<PojoHashResponse> {
            override fun onFailure(call: Call<PojoHashResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoHashResponse>, response: Response<PojoHashResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { body ->
                            if (body.apiResponseTypeID == 0) {
                                // Replaces the value of hashTagsList with the tags from this
                                // response.
                                hashTagsList.value = body.apiResponseObject.hashtags
                            } else {
                                checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * Unlike the earlier loaders, observeLoader here also decides whether transport failures and
     * exceptions are reported, so a call made with false fails without any signal to the UI.
     */
    fun getChannelPosts(lastPostId: Int?, channelId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiChannelsPosts(
            lastPostId, channelId, userId, deviceId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY
        ).enqueue(object : Callback<PojoExploreDetails> {
            override fun onFailure(call: Call<PojoExploreDetails>, t: Throwable) {
                isLoading.value = false
                // When observeLoader is false, the only visible effect of a failure is isLoading
                // becoming false.
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoExploreDetails>, response: Response<PojoExploreDetails>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { body ->
                            if (body.apiResponseTypeID == 0) {
                                channelPosts.value = body.apiResponseObject.posts
                            } else {
                                // Server-side rejections (code 3) are posted whatever
                                // observeLoader is, unlike codes 1 and 2 in this method.
                                checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    if (observeLoader) {
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }
            }
        })
    }

    /**
     * Same flow as getChannelPosts, including the observeLoader gate on codes 1 and 2, but it
     * takes a soundId and calls the sound endpoint.
     */
    fun getSoundPosts(lastPostId: Int?, soundId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiSoundPosts(
            lastPostId, soundId, userId, deviceId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY
        ).enqueue(object : Callback<PojoExploreDetails> {
            override fun onFailure(call: Call<PojoExploreDetails>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoExploreDetails>, response: Response<PojoExploreDetails>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { body ->
                            if (body.apiResponseTypeID == 0) {
                                // Results land in channelPosts, so an observer of that LiveData
                                // cannot tell sound posts from channel posts by source.
                                channelPosts.value = body.apiResponseObject.posts
                            } else {
                                checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    if (observeLoader) {
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }
            }
        })
    }

    /**
     * Sends channelId as the first argument of apiGetChallenge and takes no paging cursor; the
     * result arrives as a list even though one challenge is requested.
     */
    fun getChallengeDetail(channelId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiGetChallenge(
            channelId, userId, deviceId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY
        ).enqueue(object : Callback<PojoExploreCategories> {
            override fun onFailure(call: Call<PojoExploreCategories>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoExploreCategories>, response: Response<PojoExploreCategories>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { body ->
                            if (body.apiResponseTypeID == 0) {
                                // Stored in challengeDetail, which no other method writes, so it
                                // does not disturb the challenges list filled by loadChallenges.
                                challengeDetail.value = body.apiResponseObject.challenges
                            } else {
                                checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    if (observeLoader) {
                        // As in getChannelPosts, exceptions are reported only when observeLoader
                        // is true, while code 3 is always reported.
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }
            }
        })
    }

    /**
     * Sends only id and the lastPostId cursor to the endpoint; the results go to postLists, which
     * loadExploreDetails also fills.
     */
    fun getChallengePosts(lastPostId: Int?, type: Int, id: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiGetChallengePosts(
            lastPostId, id, deviceId, userId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY
        ).enqueue(object : Callback<PojoExploreDetails> {
            override fun onFailure(call: Call<PojoExploreDetails>, t: Throwable) {
                isLoading.value = false
                // Unlike the other challenge and channel methods, failures here are reported even
                // when observeLoader is false.
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoExploreDetails>, response: Response<PojoExploreDetails>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { body ->
                            if (body.apiResponseTypeID == 0) {
                                // Each page replaces the value of postLists, so anything shown
                                // from an earlier page must already be held by the observer.
                                postLists.value = body.apiResponseObject.posts
                            } else {
                                checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }
}
