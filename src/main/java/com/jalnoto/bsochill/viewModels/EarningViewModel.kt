/*
 * Loads several kinds of account data (earnings, invites, experience points, rewards, a
 * leaderboard and crystals), each through its own asynchronous Retrofit call. Every method follows
 * the same shape. It sets isLoading, enqueues a request carrying the user's credentials plus
 * APP_ID, VERSION_ID and API_KEY, and then in the callback clears isLoading. Finally it puts
 * either the result into that method's own LiveData or a PojoCheckResponse into the shared
 * checkResponse. isLoading and checkResponse are shared by all six methods, so when requests
 * overlap, the callback that finishes last decides their final values.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.jalnoto.bsochill.models.retrofitModels.response.LeaderBoardModel
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCrystals
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCrystalsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarning
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarningResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExperience
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExperienceResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoInvites
import com.jalnoto.bsochill.models.retrofitModels.response.PojoInvitesResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoLeaderBoardResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoRewardsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Reward
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class EarningViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set from observeLoader when a request starts (always true in getRewards) and set to false
     * when any callback runs.
     */
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Uses the same codes as the comments model: 1 for a transport failure with its Throwable, 2
     * for an exception while handling the reply, and 3 for a nonzero server type ID with its
     * message.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()
    val earningModel = MutableLiveData<PojoEarning>()
    val invitesModel = MutableLiveData<PojoInvites>()
    val experienceModel = MutableLiveData<PojoExperience>()
    /**
     * rewardsList and leaderBoardList get the server's list as it arrives. Each successful fetch
     * replaces the previous value rather than adding to it, so a caller paging with an ID must
     * merge the pages itself.
     */
    val rewardsList = MutableLiveData<List<Reward>>()
    val leaderBoardList = MutableLiveData<List<LeaderBoardModel>>()
    val crystalModel = MutableLiveData<PojoCrystals>()


    /**
     * lastInviteId is nullable and forwarded unchanged. observeLoader decides whether this request
     * shows the loader.
     */
    fun getAllEarnings(countryCode: Int, lastInviteId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        // When observeLoader is false this writes false, so a loader that is already showing is
        // hidden as this request starts.
        isLoading.value = observeLoader
        var countryId = countryCode
        // -1 is replaced by 91 before sending. For example, countryCode -1 sends "91", and
        // countryCode 44 sends "44" unchanged.
        if (countryId == -1) {
            countryId = 91
        }
        // This endpoint takes the country as a String, hence toString(). getCrystals passes an Int
        // instead.
        RestClient.getClient().apiGetEarnings(countryId.toString(), lastInviteId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID,API_KEY).enqueue(object : Callback<PojoEarningResponse> {
            override fun onFailure(call: Call<PojoEarningResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null,t)
            }

            override fun onResponse(call: Call<PojoEarningResponse>, response: Response<PojoEarningResponse>) {
                isLoading.value = false
                try {
                    // A null body, which Retrofit gives for non-2xx replies, is turned into an
                    // HttpException so that it ends up in the catch as code 2.
                    if (response.body() != null) {
                        val responseBody = response.body()
                        responseBody?.let {
                            // Only type ID 0 counts as success. Any other value leaves
                            // earningModel unchanged and reports code 3 with the server's message.
                            if (it.apiResponseTypeID == 0)
                                earningModel.value = it.apiResponseObject
                            else
                                checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
                        }
                    } else throw HttpException(response)

                } catch (e: Exception) {
                    // Catches the HttpException above and anything thrown while handling a present
                    // body.
                    checkResponse.value = PojoCheckResponse(2, null, null,e, null)
                }
            }

        })


    }

    /**
     * Follows the same flow as getAllEarnings but takes no country, and puts its result into
     * invitesModel.
     */
    fun getAllInvites(lastInviteId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        // With observeLoader false the loader is set to false here too, not left as it was.
        isLoading.value = observeLoader
        RestClient.getClient().apiGetInvites(lastInviteId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID,API_KEY).enqueue(object : Callback<PojoInvitesResponse> {
            override fun onFailure(call: Call<PojoInvitesResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null,t)
            }

            override fun onResponse(call: Call<PojoInvitesResponse>, response: Response<PojoInvitesResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val responseBody = response.body()
                        responseBody?.let {
                            if (it.apiResponseTypeID == 0)
                                invitesModel.value = it.apiResponseObject
                            else
                                checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
                        }
                    } else throw HttpException(response)

                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null,e, null)
                }
            }

        })
    }

    /**
     * Mirrors getAllEarnings, including the -1 to 91 substitution and sending the country as a
     * String, but calls the experience-points endpoint and fills experienceModel.
     */
    fun getAllExperience(countryCode: Int, lastInviteId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader
        var countryId = countryCode
        if (countryId == -1) {
            countryId = 91
        }
        RestClient.getClient().apiGetExperiencePoints(countryId.toString(), lastInviteId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID,API_KEY).enqueue(object : Callback<PojoExperienceResponse> {
            override fun onFailure(call: Call<PojoExperienceResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null,t)
            }

            override fun onResponse(call: Call<PojoExperienceResponse>, response: Response<PojoExperienceResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val responseBody = response.body()
                        responseBody?.let {
                            if (it.apiResponseTypeID == 0)
                                experienceModel.value = it.apiResponseObject
                            else
                                checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
                        }
                    } else throw HttpException(response)

                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null,e, null)
                }
            }

        })

    }

    /**
     * Has no observeLoader flag, unlike the other loaders, so it always raises isLoading.
     */
    fun getRewards(userId: Int, authKey: String, membershipId: Int, deviceId: Int) {
        isLoading.value = true
        RestClient.getClient().apiGetRewards(userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID,API_KEY).enqueue(object : Callback<PojoRewardsResponse> {
            override fun onFailure(call: Call<PojoRewardsResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null,t)
            }

            override fun onResponse(call: Call<PojoRewardsResponse>, response: Response<PojoRewardsResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val responseBody = response.body()
                        responseBody?.let {
                            if (it.apiResponseTypeID == 0)
                                // A successful reply replaces rewardsList with the server's list,
                                // whatever it held before.
                                rewardsList.value = it.apiResponseObject
                            else
                                checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
                        }
                    } else throw HttpException(response)

                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null,e, null)
                }
            }

        })


    }


    /**
     * userCount and leaderboardId are nullable and passed to the endpoint unchanged.
     */
    fun getLeaderBoard(userCount: Int?, leaderboardId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiGetLeaderBoard(userCount, leaderboardId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID,API_KEY).enqueue(object : Callback<PojoLeaderBoardResponse> {
            override fun onFailure(call: Call<PojoLeaderBoardResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null,t)
            }

            override fun onResponse(call: Call<PojoLeaderBoardResponse>, response: Response<PojoLeaderBoardResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val responseBody = response.body()
                        responseBody?.let {
                            if (it.apiResponseTypeID == 0)
                                // Replaces the whole list. Earlier results are dropped rather than
                                // combined with this one.
                                leaderBoardList.value = it.apiResponseObject
                            else
                                checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
                        }
                    } else throw HttpException(response)

                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null,e, null)
                }
            }

        })

    }

    /**
     * Uses the same -1 default as the earnings and experience calls, but sends the country as an
     * Int.
     */
    fun getCrystals(countryCode: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader
        // Written as an expression so that countryId can be a val. -1 becomes 91, and any other
        // value, 0 included, is used as it is.
        val countryId = if (countryCode == -1) {
            91
        } else {
            countryCode
        }
        RestClient.getClient().apiGetCrystals(countryId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID,API_KEY).enqueue(object : Callback<PojoCrystalsResponse> {
            override fun onFailure(call: Call<PojoCrystalsResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null,t)
            }

            override fun onResponse(call: Call<PojoCrystalsResponse>, response: Response<PojoCrystalsResponse>) {
                // Cleared before the body is checked, so the loader goes false even when the reply
                // turns out to be unusable.
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val responseBody = response.body()
                        responseBody?.let {
                            if (it.apiResponseTypeID == 0)
                                // crystalModel changes only on type ID 0. On any error it keeps
                                // the last value that succeeded.
                                crystalModel.value = it.apiResponseObject
                            else
                                checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
                        }
                    } else throw HttpException(response)

                } catch (e: Exception) {
                    // Reports code 2 for the missing-body HttpException and for any exception
                    // thrown while assigning the result.
                    checkResponse.value = PojoCheckResponse(2, null, null,e, null)
                }
            }

        })

    }


}
