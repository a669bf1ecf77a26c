/*
 * Fetches four kinds of notification lists from the REST API and publishes each result through
 * LiveData for a screen to observe. Each public method follows the same path: it sets isLoading,
 * enqueues a Retrofit call built from its arguments plus the shared APP_ID, VERSION_ID and
 * API_KEY, and in the callback clears isLoading and then writes either its own list or a
 * PojoCheckResponse. Each list belongs to one method, but isLoading and checkResponse are shared
 * by all four, so an observer of those two cannot tell which request produced a value. The methods
 * and callbacks assign LiveData.value directly, so they must run on the main thread, which is
 * where Retrofit's Android callbacks are delivered.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.jalnoto.bsochill.models.retrofitModels.response.NotificationNewResponse
import com.jalnoto.bsochill.models.retrofitModels.response.NotificationResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Notifications
import com.jalnoto.bsochill.models.retrofitModels.response.NotificationsNew
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Keeps no request state between calls; each call builds a fresh Retrofit Call, and the only
 * memory is the last value held in each LiveData.
 */
class NotificationsViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Set at the start of every request to the caller's observeLoader, and set false in every
     * callback, whether the request succeeded or failed.
     */
    val isLoading = MutableLiveData<Boolean>()
    /**
     * The first constructor argument gives the failure kind. It is 1 when the call itself failed,
     * with the Throwable in the last slot. It is 2 when reading the response threw, with the
     * Exception in the fourth slot. It is 3 when the server answered with a non-zero
     * apiResponseTypeID, with that id and apiResponseMessage in the second and third slots.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()

    /**
     * Only getNotifications writes this list, and it holds NotificationsNew; each of the three
     * lists below holds Notifications and is written by one of the other methods.
     */
    val commentList = MutableLiveData<List<NotificationsNew>>()
    val notCommentList = MutableLiveData<List<Notifications>>()
    val notPostList = MutableLiveData<List<Notifications>>()
    val notPeopleList = MutableLiveData<List<Notifications>>()


    /**
     * Both notificationType and lastNotificationId may be null and are passed to the API
     * unchanged; a new result replaces commentList rather than adding to it, so any paging or
     * merging is left to the observer.
     */
    fun getNotifications(notificationType: Int?, lastNotificationId: Int?, userId: Int, authKey: String,
                         membershipId: Int, deviceId: Int, observeLoader: Boolean) {

        // With observeLoader false the flag is set false here and again in the callback, so an
        // observer sees no loading state for this request.
        isLoading.value = observeLoader
        val callGetNewNotifications =
            RestClient.getClient().apiNotificationRequest(notificationType, lastNotificationId, userId, authKey,
                membershipId, deviceId, APP_ID, VERSION_ID, API_KEY)

        callGetNewNotifications.enqueue(
            object : Callback<NotificationNewResponse> {
                // Retrofit calls this when no HTTP response was obtained, or when building the
                // request or converting the body threw; an HTTP error status goes to onResponse
                // instead.
                override fun onFailure(call: Call<NotificationNewResponse>, t: Throwable) {
                    isLoading.value = false
                    checkResponse.value = PojoCheckResponse(1, null, null,
                        null, t)
                }

                override fun onResponse(
                    call: Call<NotificationNewResponse>, response: Response<NotificationNewResponse>
                ) {
                    isLoading.value = false

                    try {
                        // Retrofit gives a null body for a non-2xx status. That throws an HttpException,
                        // which the catch reports as code 2.
                        if (response.body() != null) {
                            response.body()?.let {
                                // A type id of 0 means success. For example, a body with id 0
                                // replaces commentList with its apiResponseObject, while an id of
                                // 5 leaves the list untouched and posts PojoCheckResponse(3, 5,
                                // message, null, null).
                                if (it.apiResponseTypeID == 0) {
                                    commentList.value = it.apiResponseObject
                                }
                                else {
                                    checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage,
                                        null, null)
                                }
                            }

                        } else throw HttpException(response)
                    }catch (e : Exception) {
                        // LiveData.setValue notifies active observers synchronously, so an
                        // exception thrown by an observer while handling the new list is also
                        // caught here and reported as code 2.
                        checkResponse.value = PojoCheckResponse(2, null, null,
                            e, null)
                    }
                }
            })
    }

    /**
     * Same flow as getNotifications but with no type argument; a successful body replaces
     * notCommentList.
     */
    fun getCommentNotifications(
        lastNotificationId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int,
        observeLoader: Boolean) {

        isLoading.value = observeLoader
        val callGetCommentNotifications =
            RestClient.getClient().apiCommentNotifications(lastNotificationId, userId, authKey, membershipId, deviceId,
                APP_ID, VERSION_ID, API_KEY)

        callGetCommentNotifications.enqueue(
            object : Callback<NotificationResponse> {
                override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                    isLoading.value = false
                    checkResponse.value = PojoCheckResponse(1, null, null,
                        null, t)
                }

                override fun onResponse(
                    call: Call<NotificationResponse>, response: Response<NotificationResponse>) {
                    isLoading.value = false

                    try {
                        if (response.body() != null) {
                            response.body()?.let {
                              // Id 0 replaces notCommentList with the body's list; any other id
                              // leaves it as it was, and only checkResponse changes.
                              if (it.apiResponseTypeID == 0)
                                  notCommentList.value = it.apiResponseObject
                              else {
                                  checkResponse.value =
                                      PojoCheckResponse(3, it.apiResponseTypeID,
                                      it.apiResponseMessage, null, null)
                              }
				            }
                        } else throw HttpException(response)
                    }catch (e : Exception) {
                        checkResponse.value = PojoCheckResponse(2, null, null,
                            e, null)
                    }
                }
            })

    }

    /**
     * Same flow as getCommentNotifications, sent to apiPostNotifications; success replaces
     * notPostList.
     */
    fun getPostNotifications(
        lastNotificationId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int,
        observeLoader: Boolean) {

        isLoading.value = observeLoader
        val callGetPostNotifications =
            RestClient.getClient().apiPostNotifications(lastNotificationId, userId, authKey, membershipId, deviceId,
                APP_ID, VERSION_ID, API_KEY)

        callGetPostNotifications.enqueue(
            object : Callback<NotificationResponse> {
                override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                    isLoading.value = false
                    checkResponse.value = PojoCheckResponse(1, null, null,
                        null, t)
                }

                override fun onResponse(
                    call: Call<NotificationResponse>, response: Response<NotificationResponse>) {
                    isLoading.value = false

                    try {
                        if (response.body() != null) {
                            response.body()?.let {
                              if (it.apiResponseTypeID == 0)
                                  notPostList.value = it.apiResponseObject
                              else {
                                  checkResponse.value =
                                      PojoCheckResponse(3, it.apiResponseTypeID,
                                      it.apiResponseMessage, null, null)
                              }
                            }
                        } else throw HttpException(response)
                    }catch (e : Exception) {
                        checkResponse.value = PojoCheckResponse(2, null, null,
                            e, null)
                    }
                }
            })

    }

    /**
     * Same flow, sent to apiPeopleNotifications; success replaces notPeopleList.
     */
    fun getPeopleNotifications(
        lastNotificationId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int,
        observeLoader: Boolean) {

        isLoading.value = observeLoader
        val callGetPeopleNotifications =
            RestClient.getClient().apiPeopleNotifications(lastNotificationId, userId, authKey, membershipId, deviceId,
                APP_ID, VERSION_ID, API_KEY)

        callGetPeopleNotifications.enqueue(
            object : Callback<NotificationResponse> {
                override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                    isLoading.value = false
                    checkResponse.value = PojoCheckResponse(1, null, null,
                        null, t)
                }

                override fun onResponse(
                    call: Call<NotificationResponse>, response: Response<NotificationResponse>) {
                    isLoading.value = false

                    try {
                        if (response.body() != null) {
                            response.body()?.let {
                              if (it.apiResponseTypeID == 0)
                                  notPeopleList.value = it.apiResponseObject
                              else {
                                  checkResponse.value =
                                      PojoCheckResponse(3, it.apiResponseTypeID,
                                      it.apiResponseMessage, null, null)
                              }
                            }
                        } else throw HttpException(response)
                    }catch (e : Exception) {
                        checkResponse.value = PojoCheckResponse(2, null, null,
                            e, null)
                    }
                }
            })

    }

}
