/*
 * Fetches a post's comments and submits new comments through the Retrofit client, and reports the
 * results through LiveData fields that a screen observes. Each request is enqueued asynchronously.
 * Its callback either fills that method's own data field or puts a PojoCheckResponse into
 * checkResponse, so both methods report errors through the same field. isLoading tracks only the
 * comment fetch, and disableSend tracks only the submission.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.jalnoto.bsochill.models.retrofitModels.request.PostComment
import com.jalnoto.bsochill.models.retrofitModels.response.CommentUpdate
import com.jalnoto.bsochill.models.retrofitModels.response.Comments
import com.jalnoto.bsochill.models.retrofitModels.response.PojoAddComment
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCommentsResponse
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class CommentsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set true when loadPostComments starts and back to false by whichever of its callbacks runs.
     */
    val isLoading = MutableLiveData<Boolean>()
    val commentsList = MutableLiveData<List<Comments>>()
    /**
     * Both methods use these codes: 1 carries the Throwable from a transport failure, 2 carries an
     * exception raised while handling the reply (a bodyless HTTP reply included), and 3 carries
     * the server's nonzero type ID and its message.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()
    /**
     * True from the start of a submission until either callback runs, so a send control bound to
     * it can be held off until the reply arrives.
     */
    val disableSend = MutableLiveData<Boolean>()
    /**
     * Only ever set to true, and only when addComment receives an empty string, in which case no
     * request is made.
     */
    val emptyComment = MutableLiveData<Boolean>()
    /**
     * Pairs the server's returned object with the text that was submitted, so the observer gets
     * both.
     */
    val newComment = MutableLiveData<CommentUpdate>()


    /**
     * Returns at once, and the outcome arrives later in commentsList or checkResponse. It must run
     * on the main thread because it assigns LiveData.value directly, as the callbacks do on
     * Retrofit's Android callback thread.
     */
    fun loadPostComments(postId: Int, commentParentId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int) {
        isLoading.value = true
        RestClient.getClient().apiGetComments(postId, commentParentId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID,API_KEY).enqueue(object : Callback<PojoCommentsResponse> {
            override fun onFailure(call: Call<PojoCommentsResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null,t)
            }

            override fun onResponse(call: Call<PojoCommentsResponse>, response: Response<PojoCommentsResponse>) {
                isLoading.value = false
                try {
                    // Retrofit leaves body() null for non-2xx replies. Throwing an HttpException
                    // routes that case to the catch below as code 2, the same code as any failure
                    // while handling the reply.
                    if (response.body() != null) {
                        val responseBody = response.body()
                        responseBody?.let {
                            // Zero is the only type ID treated as success. Any other value, along
                            // with the server's message, is reported as code 3, and commentsList
                            // keeps its old value.
                            if (it.apiResponseTypeID == 0)
                                commentsList.value = it.apiResponseObject
                            else
                                checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
                        }
                    } else throw HttpException(response)

                } catch (e: Exception) {
                    // Also catches anything thrown while handling a present body, not only the
                    // HttpException above.
                    checkResponse.value = PojoCheckResponse(2, null, null,e, null)
                }
            }

        })


    }


    fun addComment(commentString:String,postId:Int,commentParentId:Int,userId:Int,authKey:String,membershipId:Int,deviceId:Int){
        // Only a zero-length string is rejected here. A string of spaces is not empty and is still
        // sent.
        if (commentString.isEmpty()){
            emptyComment.value=true
        }else{
            // Raised before the request is built, so the send control is held while the call is in
            // flight.
            disableSend.value = true
            val addCommentRequest=PostComment(commentString,postId,commentParentId,userId,authKey,membershipId,deviceId,APP_ID,VERSION_ID,API_KEY)
            RestClient.getClient().apiAddComment(addCommentRequest).enqueue(object :Callback<PojoAddComment>{
                override fun onFailure(call: Call<PojoAddComment>, t: Throwable) {
                    disableSend.value = false
                    checkResponse.value = PojoCheckResponse(1, null, null, null,t)
                }

                override fun onResponse(call: Call<PojoAddComment>, response: Response<PojoAddComment>) {
                    // Cleared before parsing, so every outcome below, success or error, makes
                    // sending possible again.
                    disableSend.value = false
                    try {
                        if (response.body() != null) {
                            val responseBody = response.body()
                            responseBody?.let {
                                if (it.apiResponseTypeID == 0)
                                    // commentString is captured from the enclosing call, so the
                                    // text reported is exactly what was sent with this request.
                                    newComment.value=CommentUpdate(it.apiResponseObject,commentString)
                                else
                                    checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage, null, null)
                            }
                        } else throw HttpException(response)

                    } catch (e: Exception) {
                        // Receives both the HttpException for a missing body and any exception
                        // thrown while building the CommentUpdate.
                        checkResponse.value = PojoCheckResponse(2, null, null,e, null)
                    }
                }

            })

        }
    }


}
