/*
 * Fetches job lists and job bids and posts a bid through RestClient's Retrofit calls, then
 * publishes each outcome to LiveData for observers. Every method follows the same path: it sets
 * isLoading to observeLoader, enqueues the call, and clears isLoading in whichever callback runs.
 * On success (apiResponseTypeID 0) each method writes to its own result LiveData. Every failure
 * goes to the shared checkResponse as a PojoCheckResponse whose first argument is 1 for a failed
 * call, 2 for an exception while handling the reply, or 3 for a nonzero server type. All methods
 * share isLoading and checkResponse, so overlapping calls write to the same two values.
 */
package com.jalnoto.bsochill.viewModels

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.jalnoto.bsochill.models.retrofitModels.request.JobPost
import com.jalnoto.bsochill.models.retrofitModels.response.AllJobBid
import com.jalnoto.bsochill.models.retrofitModels.response.AllJobsBidResponses
import com.jalnoto.bsochill.models.retrofitModels.response.JobBid
import com.jalnoto.bsochill.models.retrofitModels.response.Jobs
import com.jalnoto.bsochill.models.retrofitModels.response.JobsBidResponses
import com.jalnoto.bsochill.models.retrofitModels.response.JobsResponses
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCommonJobResponse
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Holds no request state other than the LiveData fields, and each request gets its own anonymous
 * Callback, so the methods can be called in any order.
 */
class JobsViewModel(application: Application) : AndroidViewModel(application) {
    /*region Variables */
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Receives only the server's message text after a successful postBidJob, not a parsed object.
     */
    val bidResponse = MutableLiveData<String>()
    /**
     * Both getJobsList and getBiddedJobsList write here, so an observer cannot tell which of the
     * two requests produced the current list.
     */
    val jobsList = MutableLiveData<List<Jobs>>()
    /**
     * Filled only by getBiddedJobsData.
     */
    val jobsBidList = MutableLiveData<List<JobBid>>()
    /**
     * Filled only by getAllBidsData.
     */
    val jobsAllBidList = MutableLiveData<List<AllJobBid>>()
    /**
     * The first constructor argument gives the failure kind (1, 2 or 3), and the other arguments
     * carry the server type and message, the caught exception, or the Throwable.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()
    /*endregion*/

    /*region Jobs Tab Details */
    fun getJobsList(jobCount: Int, userId: Long, authKey: String, membershipId: Int, deviceId: Long, observeLoader: Boolean) {
        // Set before enqueue so the loader is visible for as long as the request is pending.
        isLoading.value = observeLoader
        // The final false is the only argument that differs from getBiddedJobsList, which passes
        // true. jobCount is already an Int, so toInt returns it unchanged.
        RestClient.getClient().apiGetJobs(jobCount.toInt(),userId,authKey, membershipId,deviceId, APP_ID, VERSION_ID, API_KEY, false).enqueue(object : Callback<JobsResponses> {
            @SuppressLint("CheckResult")
            override fun onFailure(call: Call<JobsResponses>, t: Throwable) {
                isLoading.value = false
                // The error is reported only when observeLoader is true, so background refreshes
                // fail without a report, although isLoading is still reset.
                if (observeLoader)checkResponse.value = PojoCheckResponse(1,null,null,null,t)
            }

            @SuppressLint("CheckResult")
            override fun onResponse(call: Call<JobsResponses>, response: Response<JobsResponses>) {
                // Cleared before parsing, so an exception thrown inside the try cannot leave the
                // loader showing.
                isLoading.value = false
                // The try also covers reading the body's fields, so any exception there is
                // reported as kind 2, and only when observeLoader is true.
                try {
                    // A null body, such as from a non-2xx HTTP reply, throws an HttpException, which
                    // the catch reports as kind 2.
                    if (response.body() != null) {
                        response.body()?.let {
                            // Only 0 counts as success. Any other value, such as 5, becomes
                            // PojoCheckResponse(3, 5, message, null, null) regardless of
                            // observeLoader.
                            when(it.apiResponseTypeID){
                                0 -> jobsList.value = it.apiResponseObject.jobs  // Success Response
                                else -> { checkResponse.value = PojoCheckResponse(3,it.apiResponseTypeID,it.apiResponseMessage,null,null) }
                            }
                        }} else throw HttpException(response)
                }catch (e:Exception){ if (observeLoader)checkResponse.value = PojoCheckResponse(2,null,null,e,null) }
            }
        })
    }

    /**
     * Same flow as getJobsList except that the final flag is true, and the result goes into the
     * same jobsList.
     */
    fun getBiddedJobsList(jobCount: Int, userId: Long, authKey: String, membershipId: Int, deviceId: Long, observeLoader: Boolean) {
        isLoading.value = observeLoader
        // Passing true here is what separates this request from getJobsList.
        RestClient.getClient().apiGetJobs(jobCount.toInt(),userId,authKey, membershipId,deviceId, APP_ID, VERSION_ID, API_KEY, true).enqueue(object : Callback<JobsResponses> {
            @SuppressLint("CheckResult")
            override fun onFailure(call: Call<JobsResponses>, t: Throwable) {
                isLoading.value = false
                if (observeLoader)checkResponse.value = PojoCheckResponse(1,null,null,null,t)
            }

            @SuppressLint("CheckResult")
            override fun onResponse(call: Call<JobsResponses>, response: Response<JobsResponses>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let {
                            when(it.apiResponseTypeID){
                                0 -> jobsList.value = it.apiResponseObject.jobs  // Success Response
                                else -> { checkResponse.value = PojoCheckResponse(3,it.apiResponseTypeID,it.apiResponseMessage,null,null) }
                            }
                        }} else throw HttpException(response)
                }catch (e:Exception){ if (observeLoader)checkResponse.value = PojoCheckResponse(2,null,null,e,null) }
            }
        })
    }

    /**
     * Requests the bids on one job, identified by jobID and limited by jobCount, and publishes
     * them to jobsAllBidList.
     */
    fun getAllBidsData(jobCount: Int, jobID: Long, userId: Long, authKey: String, membershipId: Int, deviceId: Long, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiGetBidJobByJobId(jobCount.toInt(),jobID,userId,authKey, membershipId,deviceId, APP_ID, VERSION_ID, API_KEY).enqueue(object : Callback<AllJobsBidResponses> {
            @SuppressLint("CheckResult")
            override fun onFailure(call: Call<AllJobsBidResponses>, t: Throwable) {
                isLoading.value = false
                if (observeLoader)checkResponse.value = PojoCheckResponse(1,null,null,null,t)
            }

            @SuppressLint("CheckResult")
            override fun onResponse(call: Call<AllJobsBidResponses>, response: Response<AllJobsBidResponses>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let {
                            when(it.apiResponseTypeID){
                                // Replaces the whole list on each success instead of appending to
                                // it.
                                0 -> jobsAllBidList.value = it.apiResponseObject.jobBids  // Success Response
                                else -> { checkResponse.value = PojoCheckResponse(3,it.apiResponseTypeID,it.apiResponseMessage,null,null) }
                            }
                        }} else throw HttpException(response)
                }catch (e:Exception){ if (observeLoader)checkResponse.value = PojoCheckResponse(2,null,null,e,null) }
            }
        })
    }

    /**
     * Takes no count, only jobID, and publishes the returned bids to jobsBidList.
     */
    fun getBiddedJobsData(jobID: Long, userId: Long, authKey: String, membershipId: Int, deviceId: Long, observeLoader: Boolean) {
        isLoading.value = observeLoader
        RestClient.getClient().apiGetBidJob(jobID,userId,authKey, membershipId,deviceId, APP_ID, VERSION_ID, API_KEY).enqueue(object : Callback<JobsBidResponses> {
            @SuppressLint("CheckResult")
            override fun onFailure(call: Call<JobsBidResponses>, t: Throwable) {
                isLoading.value = false
                if (observeLoader)checkResponse.value = PojoCheckResponse(1,null,null,null,t)
            }

            @SuppressLint("CheckResult")
            override fun onResponse(call: Call<JobsBidResponses>, response: Response<JobsBidResponses>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let {
                            when(it.apiResponseTypeID){
                                // Success writes jobsBidList, which stays separate from
                                // jobsAllBidList.
                                0 -> jobsBidList.value = it.apiResponseObject.jobBids  // Success Response
                                else -> { checkResponse.value = PojoCheckResponse(3,it.apiResponseTypeID,it.apiResponseMessage,null,null) }
                            }
                        }} else throw HttpException(response)
                }catch (e:Exception){ if (observeLoader)checkResponse.value = PojoCheckResponse(2,null,null,e,null) }
            }
        })
    }

    /**
     * Builds a JobPost body instead of passing query arguments, and reports success through
     * bidResponse.
     */
    fun postBidJob(amount: Int, days: Int, proposal: String, userId: Long, userAuthenticationKey: String, membershipTypeID: Int, deviceId: Long, jobId:Long,observeLoader: Boolean){
        isLoading.value = observeLoader
        // The credentials come first, then APP_ID and VERSION_ID as Int and the API key, then the
        // bid fields: proposal, amount, days and jobId.
        val job:JobPost =
                JobPost(userId,userAuthenticationKey,membershipTypeID, deviceId, APP_ID.toInt(), VERSION_ID.toInt(), API_KEY, proposal, amount, days, jobId)
        // Sends the JobPost through apiCreateJob. The reply carries only a type ID and a message.
        RestClient.getClient().apiCreateJob(job).enqueue(object : Callback<PojoCommonJobResponse> {
            @SuppressLint("CheckResult")
            override fun onFailure(call: Call<PojoCommonJobResponse>, t: Throwable) {
                isLoading.value = false
                if (observeLoader)checkResponse.value = PojoCheckResponse(1,null,null,null,t)
            }

            @SuppressLint("CheckResult")
            override fun onResponse(call: Call<PojoCommonJobResponse>, response: Response<PojoCommonJobResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let {
                            when(it.apiResponseTypeID){
                                // Publishes the server's message, so observers react to the text
                                // rather than to a returned bid.
                                0 -> { bidResponse.value = it.apiResponseMessage } // Success Response
                                else -> { checkResponse.value = PojoCheckResponse(3,it.apiResponseTypeID,it.apiResponseMessage,null,null) }
                            }
                        }} else throw HttpException(response)
                }catch (e:Exception){ if (observeLoader)checkResponse.value = PojoCheckResponse(2,null,null,e,null) }
            }
        })
    }
    /*endregion*/
}
