/*
 * Wraps the app's chat REST calls in a ViewModel that publishes each outcome through
 * MutableLiveData fields for an observing screen. Each request method builds its arguments from
 * the caller's user id, auth key, membership id and device id plus the shared APP_ID, VERSION_ID
 * and API_KEY constants, then enqueues an asynchronous Retrofit call on RestClient.getClient(). In
 * all methods except readAllMessages, each callback clears a loading flag, publishes
 * apiResponseObject to a method-specific LiveData when apiResponseTypeID is 0, and otherwise posts
 * a PojoCheckResponse to the shared checkResponse. Because these use setValue, both the calling
 * methods and the callbacks must run on the main thread.
 */
package com.jalnoto.bsochill.viewModels

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.jalnoto.bsochill.models.retrofitModels.request.CreateChatMessage
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.response.ChatChannels
import com.jalnoto.bsochill.models.retrofitModels.response.ChatMessage
import com.jalnoto.bsochill.models.retrofitModels.response.ChatUsers
import com.jalnoto.bsochill.models.retrofitModels.response.MediaResponse
import com.jalnoto.bsochill.models.retrofitModels.response.MessageMediaResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoChatMessagesResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoChatRequestResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoChatsResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoSentResponse
import com.jalnoto.bsochill.models.retrofitModels.response.SentResponse
import com.jalnoto.bsochill.repository.retrofit.ACTION_RCLEAR_UNREAD
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.createPartFromFile
import com.jalnoto.bsochill.repository.retrofit.createPartFromString
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.users.model.QBUser
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.io.File

class ChatsViewModel : ViewModel() {
    /**
     * Shared by every method except uploadImage and readAllMessages. The fetch methods set it to
     * their observeLoader argument at the start, and each callback that touches it sets it to
     * false, so with several requests in flight the first callback to run clears it.
     */
    var isLoading = MutableLiveData<Boolean>()
    /**
     * Tracks only uploadImage: it is set to true before the upload and back to false in either
     * callback, separately from isLoading.
     */
    var isFileLoading = MutableLiveData<Boolean>()
    /**
     * The single error channel for all methods except readAllMessages. Code 1 carries the
     * Throwable from onFailure, code 2 carries the Exception caught while reading a response, and
     * code 3 carries the server's apiResponseTypeID and apiResponseMessage.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()
    var chatChannelsList = MutableLiveData<List<ChatChannels>>()
    var chatMessageList = MutableLiveData<List<ChatMessage>>()

    /**
     * Filled by uploadImage with the server's MediaResponse after a successful upload.
     */
    var fileResponse = MutableLiveData<MediaResponse>()

    var chatContactsList = MutableLiveData<List<ChatUsers>>()
    var pendingRequests = MutableLiveData<List<ChatUsers>>()
    /**
     * Filled by sendTextMessage with the server's reply to a sent text message.
     */
    var sentMessage = MutableLiveData<SentResponse>()
    var openChatWindow = MutableLiveData<QBUser>()
    var qbChatDialog = MutableLiveData<QBChatDialog>()
    var userLists = MutableLiveData<List<QBUser>>()


    /**
     * Fetches the channel list into chatChannelsList, passing the nullable lastChannelId to
     * apiGetAllChats unchanged. When observeLoader is false the call runs quietly and code 1 and 2
     * errors are dropped, but a code 3 server error is still posted.
     */
    fun getAllChatsChannels(lastChannelId: Int?, userId: Int, authKey: String, membershipId: Int,
                            deviceId: Int, observeLoader: Boolean) {

        // The flag mirrors observeLoader, so a quiet call (false) also hides an indicator that
        // another request has shown.
        isLoading.value = observeLoader
        RestClient.getClient().apiGetAllChats(lastChannelId, userId, authKey, membershipId, deviceId,
                APP_ID, VERSION_ID, API_KEY).enqueue(object : Callback<PojoChatsResponse> {

            // Retrofit calls this when no HTTP response was obtained or the request could not be
            // processed, never together with onResponse.
            override fun onFailure(call: Call<PojoChatsResponse>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoChatsResponse>, response: Response<PojoChatsResponse>) {

                // It is cleared before parsing, so the indicator stops even if the body check
                // below throws.
                isLoading.value = false
                try {

                    // A null body, such as an HTTP error status, throws an HttpException, which the
                    // catch reports as code 2.
                    if (response.body() != null) {
                        // body() is called again because the result of a function call cannot be
                        // smart-cast after the earlier null check, which is why it is tested a
                        // second time.
                        val res = response.body()
                        if (res != null) {
                            // A type of 0 marks success. For example, a body with type 0 and two
                            // channels makes chatChannelsList exactly those two, while type 5
                            // posts PojoCheckResponse(3, 5, message, null, null).
                            if (res.apiResponseTypeID == 0) {

                                // The assignment replaces the whole list rather than appending to
                                // it, so results fetched page by page with lastChannelId are not
                                // merged here.
                                chatChannelsList.value = res.apiResponseObject

                            } else {
                                checkResponse.value = PojoCheckResponse(3, res.apiResponseTypeID, res.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)

                } catch (e: Exception) {
                    // This uses the same gate as onFailure, so a quiet refresh drops its parse
                    // errors.
                    if (observeLoader) {
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }
            }
        })

    }

    /**
     * Loads one channel's messages into chatMessageList, following the same loader and error rules
     * as getAllChatsChannels. The nullable lastMessageId is passed through as given, and the null
     * and "2" arguments are the same on every call.
     */
    fun getAllMessages(channelId: Int, lastMessageId: Int?, userId: Int, authKey: String,
                       membershipId: Int, deviceId: Int, observeLoader: Boolean) {

        isLoading.value = observeLoader
        RestClient.getClient().apiUserChatMessages(
                userId, authKey, membershipId, deviceId,  APP_ID,
                VERSION_ID, API_KEY, null, channelId, lastMessageId, "2").enqueue(object : Callback<PojoChatMessagesResponse> {

            override fun onFailure(call: Call<PojoChatMessagesResponse>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoChatMessagesResponse>, response: Response<PojoChatMessagesResponse>) {

                isLoading.value = false
                try {

                    if (response.body() != null) {
                        val res = response.body()
                        if (res != null) {
                            if (res.apiResponseTypeID == 0) {
                                // This replaces the previous message list instead of extending it.
                                chatMessageList.value = res.apiResponseObject

                            } else {
                                checkResponse.value = PojoCheckResponse(3, res.apiResponseTypeID, res.apiResponseMessage, null, null)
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
     * Sends one text message through apiCreateMessage and publishes the reply in sentMessage.
     * There is no observeLoader, so every failure reaches checkResponse. It does not set isLoading
     * before the call, but each callback sets it to false.
     */
    fun sendTextMessage(messageTypeID: Int, receiverUserId: Long,
                        message: String, channelId: Int, localMessageId: String,
                        userId: Int, authKey: String, membershipId: Int, deviceId: Int) {

        // The arguments follow CreateChatMessage's positional order, so reordering them changes
        // what the server receives; the slot after the message text holds the constant 1.
        val messageTxt = CreateChatMessage(
                userId, deviceId, membershipId, API_KEY, authKey,
                localMessageId, channelId, message, 1, receiverUserId, APP_ID, VERSION_ID)

        RestClient.getClient().apiCreateMessage(messageTxt).enqueue(object : Callback<PojoSentResponse> {
            override fun onFailure(call: Call<PojoSentResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoSentResponse>, response: Response<PojoSentResponse>) {

                isLoading.value = false
                try {
                    if (response.body() != null) {
                        val res = response.body()
                        if (res != null) {
                            if (res.apiResponseTypeID == 0) {
                                sentMessage.value = res.apiResponseObject
                            } else {
                                checkResponse.value = PojoCheckResponse(3, res.apiResponseTypeID, res.apiResponseMessage, null, null)
                            }
                        }
                    } else throw HttpException(response)
                } catch (e: Exception) {
                    // There is no gate here, so a missing body or a parse error always reaches
                    // checkResponse as code 2.
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * Uploads one file as a multipart request and publishes the server's MediaResponse in
     * fileResponse. The observeLoader argument is never read, so every error reaches
     * checkResponse, and progress shows only through isFileLoading.
     */
    fun uploadImage(file: File, userId: Int, authKey: String, membershipId: Int, deviceId: Int,
                    observeLoader: Boolean) {

        isFileLoading.value = true
        val fileName = file.name
        // Local message id built from the user id plus the current time in seconds
        val messageId = userId + System.currentTimeMillis() / 1000
        // Each text field becomes its own RequestBody part, and each map key is sent as that
        // part's name, so the spelling of the keys is part of the request.
        val map = HashMap<String, RequestBody>()

        map["UserID"] = createPartFromString(userId.toString())
        map["UserCredentials"] = createPartFromString(authKey)
        map["UserDeviceID"] = createPartFromString(deviceId.toString())
        map["AppVersionID"] = createPartFromString(VERSION_ID)
        map["AppID"] = createPartFromString(APP_ID)
        map["ApiKey"] = createPartFromString(API_KEY)
        map["MembershipTypeID"] = createPartFromString(membershipId.toString())

        map["messageTypeID"] = createPartFromString(2.toString())
        // Int plus Long gives a Long. For example, userId 7 at 5,000,000 ms gives 5,000 + 7 =
        // 5,007, so the value changes once per second.
        map["localMessageID"] = createPartFromString(messageId.toString())

        // The file part is built from the file's name and the File itself, and it is passed next
        // to the map rather than inside it.
        val fileData = createPartFromFile(fileName, file)

        RestClient.getClient().createChatMedia(map, fileData).enqueue(object : Callback<MessageMediaResponse> {
            override fun onFailure(call: Call<MessageMediaResponse>, t: Throwable) {
                // isFileLoading is cleared in both callbacks, so the upload indicator stops on
                // success, on a server error and on a failure alike.
                isFileLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<MessageMediaResponse>, response: Response<MessageMediaResponse>) {
                isFileLoading.value = false
                try {
                    if (response.body() != null) {
                        val res = response.body()
                        if (res != null) {
                            if (res.apiResponseTypeID == 0) {
                                // On success only fileResponse changes; on errors only
                                // checkResponse does.
                                fileResponse.value = res.apiResponseObject

                            } else {
                                checkResponse.value = PojoCheckResponse(3, res.apiResponseTypeID, res.apiResponseMessage, null, null)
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
     * Fetches contacts into chatContactsList with the same loader and error rules as
     * getAllChatsChannels.
     */
    fun getChatContacts(userId: Int, authKey: String, membershipId: Int,
                        deviceId: Int,
                        observeLoader: Boolean) {

        isLoading.value = observeLoader
        RestClient.getClient().apiGetContacts(userId, authKey, membershipId, deviceId,
                APP_ID, VERSION_ID, API_KEY).enqueue(object : Callback<PojoChatRequestResponse> {

            override fun onFailure(call: Call<PojoChatRequestResponse>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoChatRequestResponse>, response: Response<PojoChatRequestResponse>) {

                isLoading.value = false
                try {

                    if (response.body() != null) {
                        val res = response.body()
                        if (res != null) {
                            if (res.apiResponseTypeID == 0) {

                                chatContactsList.value = res.apiResponseObject

                            } else {
                                checkResponse.value = PojoCheckResponse(3, res.apiResponseTypeID, res.apiResponseMessage, null, null)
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
     * Publishes its result in pendingRequests. The request itself is the same apiGetContacts call,
     * with the same arguments, that getChatContacts makes.
     */
    fun getPendingList(userId: Int, authKey: String, membershipId: Int, deviceId: Int,
                       observeLoader: Boolean) {

        isLoading.value = observeLoader
        RestClient.getClient().apiGetContacts(userId, authKey, membershipId, deviceId, APP_ID,
                VERSION_ID, API_KEY).enqueue(object : Callback<PojoChatRequestResponse> {

            override fun onFailure(call: Call<PojoChatRequestResponse>, t: Throwable) {
                isLoading.value = false
                if (observeLoader) {
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }
            }

            override fun onResponse(call: Call<PojoChatRequestResponse>, response: Response<PojoChatRequestResponse>) {

                isLoading.value = false
                try {

                    if (response.body() != null) {
                        val res = response.body()
                        if (res != null) {
                            if (res.apiResponseTypeID == 0) {

                                // This is set from the same response type as chatContactsList, a
                                // list of ChatUsers.
                                pendingRequests.value = res.apiResponseObject

                            } else {
                                checkResponse.value = PojoCheckResponse(3, res.apiResponseTypeID, res.apiResponseMessage, null, null)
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
     * Posts ACTION_RCLEAR_UNREAD for one channel and ignores the result: neither callback touches
     * any LiveData, so callers get no loading state, success or error signal.
     */
    fun readAllMessages(channelId: Int, userId: Int, authKey: String, membershipId: Int, deviceId: Int) {
        // userId fills two of PostAction's positional slots, and the last argument is the constant
        // 0.
        val postAction = PostAction(
                ACTION_RCLEAR_UNREAD, userId, channelId, userId, authKey, membershipId, deviceId, APP_ID, VERSION_ID, API_KEY, 0)
        RestClient.getClient().apiPostActions(postAction).enqueue(object : Callback<PojoActionResponse> {

            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
            }
        })

    }

}
