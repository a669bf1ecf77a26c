/*
 * Fetches several kinds of post lists from the REST client and publishes the results through
 * LiveData fields that the UI observes. Each fetch method follows the same path: it sets isLoading
 * from observeLoader, enqueues one asynchronous Retrofit call, and in the callback clears
 * isLoading. It then writes either the payload to its own result field or a PojoCheckResponse to
 * the shared checkResponse field. Because isLoading and checkResponse are shared by all fetches,
 * overlapping calls overwrite each other's status, and the first callback to arrive clears the
 * loader. Callbacks write with value rather than postValue, which relies on Retrofit delivering
 * its callbacks on the Android main thread.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.jalnoto.bsochill.models.retrofitModels.response.HomeResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExploreDetails
import com.jalnoto.bsochill.models.retrofitModels.response.PojoHomeResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoMyPostsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Extends AndroidViewModel, so the instance outlives configuration changes, and each LiveData
 * field keeps its last value for observers that subscribe again.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {
	/**
	 * Set to observeLoader when any fetch starts, and reset to false as the first step of each
	 * onFailure and onResponse, whether the call succeeded or not.
	 */
	val isLoading: MutableLiveData<Boolean> = MutableLiveData()
	/**
	 * Status channel shared by every fetch. Code 1 carries a transport Throwable from onFailure,
	 * code 2 carries an exception raised while handling a response, and code 3 carries a nonzero
	 * apiResponseTypeID with its message. Codes 1 and 2 are posted only when observeLoader was
	 * true, while code 3 is posted regardless.
	 */
	val checkResponse = MutableLiveData<PojoCheckResponse>()
	val latestPosts = MutableLiveData<List<Post>>()
	val myFeedsList = MutableLiveData<List<Post>>()
	val exploreList = MutableLiveData<List<Post>>()
	/**
	 * Written by both getUsersPosts and getPostsByUserID, so whichever of the two answers last
	 * decides what observers see.
	 */
	val usersPosts = MutableLiveData<List<Post>>()
	/**
	 * Holds the whole response object rather than a post list, because getHomePosts publishes
	 * apiResponseObject as it is.
	 */
	val homeResponse = MutableLiveData<HomeResponse>()
	val notificationPosts = MutableLiveData<List<Post>>()
	var hashTagList = MutableLiveData<List<Post>>()


	/**
	 * retrofit calling functions
	 */

	// getting my feeds
	fun getMyFeeds(lastPostId: Int?, searchTerm: String?, isFavorite: Boolean?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
		// Must run on the main thread, since setting a LiveData value from another thread throws.
		// The flag is set before the request, so the loader shows at once.
		this.isLoading.value = observeLoader
		// enqueue returns immediately, and the result arrives later in exactly one of the two
		// callbacks below.
		RestClient.getClient().apiMyFeeds(lastPostId, searchTerm, isFavorite, userId, deviceId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY)
			.enqueue(object : Callback<PojoExploreDetails> {
				// Reached when the request could not complete, for example with no network or a
				// timeout. No result field is touched, so observers keep the previous list.
				override fun onFailure(call: Call<PojoExploreDetails>, t: Throwable) {
					isLoading.value = false
					if (observeLoader) {
						// The Throwable goes in the fifth argument, whereas code 2 puts its
						// exception in the fourth, so readers of checkResponse must pick the slot
						// by code.
						checkResponse.value = PojoCheckResponse(1, null, null, null, t)
					}
				}

				// Reached for any HTTP reply, including error statuses, so success is still
				// decided from the body.
				override fun onResponse(call: Call<PojoExploreDetails>, response: Response<PojoExploreDetails>) {
					isLoading.value = false
					try {
						// A null body, as with a non-2xx status, throws an HttpException, which the
						// catch reports as code 2.
						if (response.body() != null) {
							response.body()?.let {
								// An apiResponseTypeID of 0 is the only case treated as success.
								// Any other value is reported as code 3 with the server's message,
								// even when observeLoader is false. For example, type 5 with
								// message "x" posts PojoCheckResponse(3, 5, "x", null, null).
								if (it.apiResponseTypeID == 0) {
									// Replaces the whole list rather than appending to it, so
									// observers get only this page's posts, not an accumulated
									// list.
									myFeedsList.value = it.apiResponseObject.posts
								} else {
									checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
								}
							}
						} else throw HttpException(response)
					} catch (e: Exception) {
						// Catches the HttpException thrown above and any other exception raised
						// while reading the body or setting the values. When observeLoader is
						// false, such errors are dropped without any status.
						if (observeLoader) {
							checkResponse.value = PojoCheckResponse(2, null, null, e, null)
						}
					}
				}
			})
	}

	// getting explore feeds
	fun getExploreFeeds(lastPostId: Int?, searchTerm: String?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
		// Same flow as getMyFeeds, but successful results land in exploreList.
		this.isLoading.value = observeLoader
		// The literal 1 and null are sent unchanged on every call, and no caller can vary them
		// through this method.
		RestClient.getClient().apiGetExploreDetails(lastPostId, searchTerm, 1, null, deviceId, userId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY)
			.enqueue(object : Callback<PojoExploreDetails> {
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
							response.body()?.let {
								if (it.apiResponseTypeID == 0) {
									exploreList.value = it.apiResponseObject.posts
								} else {
									checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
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

	// getting Latest posts
	fun getLatestPosts(latestPostId: Int?, searchTerm: String?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
		// Same status handling as the other fetches. latestPostId is forwarded as given, null
		// included, and results go to latestPosts.
		this.isLoading.value = observeLoader
		RestClient.getClient().apiLatestPosts(latestPostId, searchTerm, userId, deviceId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY)
			.enqueue(object : Callback<PojoExploreDetails> {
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
							response.body()?.let {
								if (it.apiResponseTypeID == 0) {
									latestPosts.value = it.apiResponseObject.posts
								} else {
									checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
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

	// getting posts of user
	fun getUsersPosts(userProfileId: Int, lastPostId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean, isFeatured: Boolean) {
		this.isLoading.value = observeLoader
		// The client takes authKey, membershipId and deviceId in that order here, unlike
		// apiMyFeeds where deviceId comes before authKey. Keep the order when editing, since all
		// three are plain Ints or Strings and a swap still compiles.
		RestClient.getClient().apiUserPosts(userProfileId, lastPostId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY, isFeatured)
			.enqueue(object : Callback<PojoMyPostsResponse> {
				override fun onFailure(call: Call<PojoMyPostsResponse>, t: Throwable) {
					isLoading.value = false
					if (observeLoader) {
						checkResponse.value = PojoCheckResponse(1, null, null, null, t)
					}
				}

				override fun onResponse(call: Call<PojoMyPostsResponse>, response: Response<PojoMyPostsResponse>) {
					isLoading.value = false
					try {
						if (response.body() != null) {
							response.body()?.let {
								if (it.apiResponseTypeID == 0) {
									// Overwrites usersPosts, so a later reply from
									// getPostsByUserID replaces this list and the reverse.
									usersPosts.value = it.apiResponseObject.posts
								} else {
									checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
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

	// getting home posts
	fun getHomePosts(lastPostId: Int?, searchTerm: String?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
		this.isLoading.value = observeLoader
		// Sends the same fixed 1 and null as the explore request, but the reply type is
		// PojoHomeResponse.
		RestClient.getClient().apiGetHomeAllPosts(lastPostId, searchTerm, 1, null, deviceId, userId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY)
			.enqueue(object : Callback<PojoHomeResponse> {
				override fun onFailure(call: Call<PojoHomeResponse>, t: Throwable) {
					isLoading.value = false
					if (observeLoader) {
						checkResponse.value = PojoCheckResponse(1, null, null, null, t)
					}
				}

				override fun onResponse(call: Call<PojoHomeResponse>, response: Response<PojoHomeResponse>) {
					isLoading.value = false
					try {
						if (response.body() != null) {
							response.body()?.let {
								if (it.apiResponseTypeID == 0) {
									// Publishes the full apiResponseObject, so only observers of
									// homeResponse receive this result, not any post-list field.
									homeResponse.value = it.apiResponseObject
								} else {
									checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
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

	//getting notification post
	fun getNotificationPost(postId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
		// Takes a postId instead of a paging id or search term, and successful results go to
		// notificationPosts.
		this.isLoading.value = observeLoader
		RestClient.getClient().apiGetNotificationPosts(postId, deviceId, userId, authKey, membershipId, APP_ID, VERSION_ID, API_KEY)
				.enqueue(object : Callback<PojoExploreDetails> {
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
								response.body()?.let {
									if (it.apiResponseTypeID == 0) {
										notificationPosts.value = it.apiResponseObject.posts
									} else {
										checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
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

	//getting posts by hashtag
	fun getHashTagPosts(lastPostId: Int?, hashTag: String?, hashTagId: Int?, userId: Int, authKey: String, membershipId: Int, deviceId: Int, observeLoader: Boolean) {
		// hashTag and hashTagId are both nullable and forwarded unchanged. This method does not
		// check that either one is set.
		this.isLoading.value = observeLoader
		RestClient.getClient().apiGetHashTagPosts(lastPostId, hashTag, hashTagId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY)
				.enqueue(object : Callback<PojoExploreDetails> {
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
								response.body()?.let {
									if (it.apiResponseTypeID == 0) {
										// hashTagList is a var, so an observer attached before the
										// field is reassigned does not see results written to the
										// new instance.
										hashTagList.value = it.apiResponseObject.posts
									} else {
										checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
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

	//get all posts by userID
	fun getPostsByUserID(lastPostId: Int?, userID: Int, userAuthenticationKey: String, membershipTypeID: Int, userDeviceID: Int, senderUserID: Int?, observeLoader: Boolean) {
		// Uses the same status handling as getUsersPosts and writes to the same usersPosts field.
		this.isLoading.value = observeLoader
		// Callers must pass a non-null senderUserID, because it is forced with !!. A null throws
		// NullPointerException from this call before any request is sent.
		RestClient.getClient().apiPostsByUserID(lastPostId, userID, userAuthenticationKey, membershipTypeID, userDeviceID, APP_ID, VERSION_ID, API_KEY, senderUserID!!)
				.enqueue(object : Callback<PojoMyPostsResponse> {
					override fun onFailure(call: Call<PojoMyPostsResponse>, t: Throwable) {
						isLoading.value = false
						if (observeLoader) {
							checkResponse.value = PojoCheckResponse(1, null, null, null, t)
						}
					}

					override fun onResponse(call: Call<PojoMyPostsResponse>, response: Response<PojoMyPostsResponse>) {
						isLoading.value = false
						try {
							if (response.body() != null) {
								response.body()?.let {
									if (it.apiResponseTypeID == 0) {
										usersPosts.value = it.apiResponseObject.posts
									} else {
										checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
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
}
