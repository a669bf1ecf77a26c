/*
 * Wraps one user's profile, follower, search, block and follow calls to the backend. Each public
 * method enqueues one Retrofit request built from the caller's credentials plus the APP_ID,
 * VERSION_ID and API_KEY constants, and its callback publishes the outcome into shared
 * MutableLiveData fields that the UI observes. Results land in profile or followerList, while
 * errors go to checkResponse as a PojoCheckResponse tagged 1 for a transport failure, 2 for a
 * thrown exception such as a non-2xx reply, or 3 for a server answer whose apiResponseTypeID is
 * not 0. No call waits for another, so concurrent requests race to write the same fields and the
 * last reply wins.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoBlockResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoFollowResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoProfileResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoSearchResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Profile
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.ACTION_FOLLOW
import com.jalnoto.bsochill.repository.retrofit.ACTION_UNFOLLOW
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.ACTION_BLOCK_USER
import com.jalnoto.bsochill.repository.retrofit.ACTION_UNBLOCK_USER
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.createPartFromFile
import com.jalnoto.bsochill.repository.retrofit.createPartFromString
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Keeps no reference to the enqueued Call objects, so once started a request runs to its end and
 * its callback still writes these fields when the reply arrives.
 */
class UserProfileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set to observeLoader at request start and to false in every callback of the loading calls;
     * it is shared, so with two calls in flight the first to finish clears it while the other is
     * still pending. blockUser and sendConnectionRequest never touch it.
     */
    val isLoading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Error channel for every method except followUser; the first constructor argument is the
     * kind: 1 carries the Throwable in the last slot, 2 the caught Exception in the fourth, 3 the
     * server's apiResponseTypeID and apiResponseMessage.
     */
    val checkResponse: MutableLiveData<PojoCheckResponse> = MutableLiveData()
    /**
     * Written by loadProfile, loadProfileByUserName and updateProfile with the reply's
     * apiResponseObject, whichever of them answers last.
     */
    val profile: MutableLiveData<Profile?> = MutableLiveData()
    /**
     * True only while a followUser request is in flight; both of its callbacks lower it whatever
     * the outcome.
     */
    val disableFollow: MutableLiveData<Boolean?> = MutableLiveData()
    /**
     * Holds followers, followings, search results or blocked users depending on which of the four
     * list calls answered last; each reply replaces the list rather than appending to it.
     */
    val followerList: MutableLiveData<List<Users>> = MutableLiveData()
    /**
     * Set to true only by updateProfile when the user name is empty, in place of sending the
     * request.
     */
    val userNameError: MutableLiveData<Boolean> = MutableLiveData()

    // Geting user profile details
    fun loadProfile(profileId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        // Passing observeLoader=false makes this a silent refresh: the loading flag stays false
        // and failures are swallowed, but a successful reply still updates profile.
        isLoading.value = observeLoader
        RestClient.getClient().apiUserProfile(profileId, userId, authKey, membershipId, deviceId, APP_ID,VERSION_ID, API_KEY).enqueue(object : Callback<PojoProfileResponse> {
            override fun onFailure(call: Call<PojoProfileResponse>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    // Code 1 means no HTTP reply was produced at all, for example no network or a
                    // timeout, so only the Throwable is passed on.
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoProfileResponse>, response: Response<PojoProfileResponse>) {
                isLoading.value = false
                try {
                    // Retrofit gives a null body for a non-2xx reply; that throws an HttpException,
                    // which the catch reports as code 2.
                    if (response.body() != null) {
                        val body: PojoProfileResponse? = response.body()
                        if (body != null) {
                            // Zero is the only apiResponseTypeID treated as success; a reply with
                            // ID 0 sets profile, while one with ID 5 goes to the else branch.
                            if (body.apiResponseTypeID == 0) {
                                profile.value = body.apiResponseObject
                            } else {
                                if (observeLoader)
                                    // Keeps the server's own ID and message for the observer; with
                                    // observeLoader false the reply is dropped and profile keeps
                                    // its old value.
                                    checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    // Besides the HttpException thrown above, this also catches anything thrown
                    // while reading the body.
                    if (observeLoader)
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    // Geting user profile details
    fun loadProfileByUserName(userName: String, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        // Same flow as loadProfile, except the profile is looked up by userName instead of
        // profileId; the result goes into the same profile field.
        isLoading.value = observeLoader
        RestClient.getClient().apiUserProfileByName(userName, userId, authKey, membershipId, deviceId, APP_ID,VERSION_ID, API_KEY).enqueue(object : Callback<PojoProfileResponse> {
            override fun onFailure(call: Call<PojoProfileResponse>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoProfileResponse>, response: Response<PojoProfileResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val body: PojoProfileResponse? = response.body()
                        if (body != null) {
                            if (body.apiResponseTypeID == 0) {
                                profile.value = body.apiResponseObject
                            } else {
                                if (observeLoader)
                                    checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    if (observeLoader)
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    // Sending follow/unfollow requests
    fun followUser(followTypeId: Int, profileId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int) {
        // Raised before the request is enqueued and lowered in both callbacks, so it stays true
        // for exactly the round trip.
        disableFollow.value = true
        // A follow when followTypeId is 0, otherwise an unfollow
        val actionType: Int = if (followTypeId == 0) ACTION_FOLLOW else ACTION_UNFOLLOW
        RestClient.getClient().apiPostActions(PostAction(actionType, userId, profileId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY, 0)).enqueue(object : Callback<PojoActionResponse> {
            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                disableFollow.value = false
            }

            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                // The reply body is not inspected; neither callback writes isLoading,
                // checkResponse or any data field.
                disableFollow.value = false
            }
        })
    }

    // Get followers list
    fun getFollowers(profileId: Int, searchString: String, lastUserId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        // lastUserId and searchString are forwarded unchanged; the page that comes back replaces
        // followerList, so the field holds only the latest page.
        isLoading.value = observeLoader
        RestClient.getClient().apiGetFollowers(profileId, searchString, lastUserId, userId, authKey, membershipId, deviceId, APP_ID,VERSION_ID, API_KEY).enqueue(object : Callback<PojoFollowResponse> {
            override fun onFailure(call: Call<PojoFollowResponse>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoFollowResponse>, response: Response<PojoFollowResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val body: PojoFollowResponse? = response.body()
                        if (body != null) {
                            if (body.apiResponseTypeID == 0) {
                                // apiResponseObject is used directly as the list here, whereas
                                // searchUsers and getBlockedUsers take its users property.
                                followerList.value = body.apiResponseObject
                            } else {
                                if (observeLoader)
                                    checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    if (observeLoader)
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * Unlike the other list calls, observeLoader only drives isLoading here: transport, HTTP and
     * server errors are posted to checkResponse whatever its value.
     */
    fun searchUsers(lastUserID: Int?, searchString: String, userId: Int, deviceId: Int, membershipId: Int, authKey: String, observeLoader: Boolean){
        isLoading.value = observeLoader
        // The API call takes authKey before membershipId, the reverse of this method's own
        // parameter order, so callers follow the signature and this line does the swap.
        RestClient.getClient().apiSearchUsers(lastUserID, searchString, userId, deviceId, authKey, membershipId, APP_ID,VERSION_ID, API_KEY).enqueue(object : Callback<PojoSearchResponse> {
            override fun onFailure(call: Call<PojoSearchResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoSearchResponse>, response: Response<PojoSearchResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val body: PojoSearchResponse? = response.body()
                        if (body != null) {
                            if (body.apiResponseTypeID == 0)
                                // Writes into the same followerList used by getFollowers, so a
                                // search reply replaces whatever list was shown before.
                                followerList.value = body.apiResponseObject.users
                            else checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    // Get following list
    fun getFollowings(profileId: Int, searchString: String, lastUserId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        // Works like getFollowers but calls apiGetFollowings; both fill followerList, so an
        // observer cannot tell from the field which call filled it.
        isLoading.value = observeLoader
        RestClient.getClient().apiGetFollowings(profileId, searchString, lastUserId, userId, authKey, membershipId, deviceId, APP_ID,VERSION_ID, API_KEY).enqueue(object : Callback<PojoFollowResponse> {
            override fun onFailure(call: Call<PojoFollowResponse>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoFollowResponse>, response: Response<PojoFollowResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val body: PojoFollowResponse? = response.body()
                        if (body != null) {
                            if (body.apiResponseTypeID == 0) {
                                followerList.value = body.apiResponseObject
                            } else {
                                if (observeLoader)
                                    checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    if (observeLoader)
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * Has no loading flag and no success signal: only failures reach checkResponse, and they are
     * always reported because there is no observeLoader switch.
     */
    fun blockUser(doBlock: Boolean, profileId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int) {
        // doBlock true picks ACTION_BLOCK_USER and false picks ACTION_UNBLOCK_USER; profileId goes
        // in the same PostAction slot that followUser uses.
        val actionType: Int = if (doBlock) ACTION_BLOCK_USER else ACTION_UNBLOCK_USER
        RestClient.getClient().apiPostActions(PostAction(actionType, userId, profileId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY, 0)).enqueue(object : Callback<PojoActionResponse> {
            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                // Posted unconditionally, so a dropped connection during a block or unblock always
                // surfaces to the observer.
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                try {
                    if (response.body() != null) {
                        val body: PojoActionResponse? = response.body()
                        if (body != null) {
                            // A non-zero apiResponseTypeID is the only part of the body that
                            // matters; a zero reply leaves every LiveData unchanged.
                            if (body.apiResponseTypeID != 0) {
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
     * lastUserId is passed through for paging; the result is the users list inside
     * apiResponseObject and, as with the other list calls, it overwrites followerList.
     */
    fun getBlockedUsers(lastUserId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiBlockedUsers(lastUserId, userId, authKey, membershipId, deviceId, APP_ID,VERSION_ID, API_KEY).enqueue(object : Callback<PojoBlockResponse> {
            override fun onFailure(call: Call<PojoBlockResponse>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoBlockResponse>, response: Response<PojoBlockResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val body: PojoBlockResponse? = response.body()
                        if (body != null) {
                            if (body.apiResponseTypeID == 0) {
                                followerList.value = body.apiResponseObject.users
                            } else {
                                if (observeLoader)
                                    checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    if (observeLoader)
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * Sends the edited fields as a multipart upload through RestClient.uploadClient rather than
     * getClient(); a successful reply is posted to profile, so observers of loadProfile see the
     * update too.
     */
    fun updateProfile(file: File?, userName: String, location: String, status: String, link: String, userId: Int, authKey: String, membershipId: Int, deviceId: Int) {
        // Only an empty userName is rejected: "" sets userNameError and returns without a request
        // or any change to isLoading, while " " passes and is sent.
        if (userName.isEmpty()) userNameError.value = true else {
            // Always raises the loading flag and always reports errors, since this method has no
            // observeLoader parameter.
            isLoading.value = true
            // Every field, numbers included, is wrapped as a string part via toString(); the photo
            // part is named "ProfilePhoto" and is null when no file was chosen.
            RestClient.uploadClient.updateProfile(createPartFromString(userName), createPartFromString(location), createPartFromString(status), createPartFromString(link), if (file != null) createPartFromFile("ProfilePhoto", file) else null, createPartFromString(userId.toString()), createPartFromString(authKey), createPartFromString(membershipId.toString()), createPartFromString(deviceId.toString()), createPartFromString(APP_ID), createPartFromString(VERSION_ID), createPartFromString(API_KEY)).enqueue(object : Callback<PojoProfileResponse> {
                override fun onFailure(call: Call<PojoProfileResponse>, t: Throwable) {
                    isLoading.value = false
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }

                override fun onResponse(call: Call<PojoProfileResponse>, response: Response<PojoProfileResponse>) {
                    isLoading.value = false
                    try {
                        if (response.body() != null) {
                            val body: PojoProfileResponse? = response.body()
                            if (body != null) {
                                if (body.apiResponseTypeID == 0) {
                                    profile.value = body.apiResponseObject
                                } else {
                                    checkResponse.value = PojoCheckResponse(3, body.apiResponseTypeID, body.apiResponseMessage, null, null)
                                }
                            }
                        } else throw HttpException(response)
                    } catch (e: Exception) {
                        // Any failure while unpacking the reply, a non-2xx status included, is
                        // reported here as code 2 together with the exception.
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }
            })
        }
    }

    /**
     * Reply handling matches blockUser: no loading flag, and only a failure or a non-zero
     * apiResponseTypeID is published; otherUserId takes the slot that profileId fills in the other
     * actions.
     */
    fun sendConnectionRequest(otherUserId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int) {
        // Action 67 sends a connection request
        RestClient.getClient().apiPostActions(PostAction(67, userId, otherUserId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY, 0)).enqueue(object : Callback<PojoActionResponse> {
            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                try {
                    if (response.body() != null) {
                        val body: PojoActionResponse? = response.body()
                        if (body != null) {
                            // A reply with apiResponseTypeID 2 yields PojoCheckResponse(3, 2,
                            // message, null, null); a reply with 0 publishes nothing.
                            if (body.apiResponseTypeID != 0) {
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
