/*
 * Drives the sign-in screen's network work. It checks the user name and password locally, then
 * uses the REST client to sign in, resend a code, verify a user or validate a code, and turns each
 * reply into LiveData values that the UI observes. Every request sets isLoading to true first and
 * back to false in both callbacks. A reply with type ID 0 goes to a LiveData specific to that
 * call. Every failure goes to checkResponse with outcome 1 for a transport failure, 2 for a
 * missing body or a thrown exception, and 3 for a non-zero type ID from the server. Construction
 * also fetches the Firebase token that sign-in and verify send, and it registers a QuickBlox push
 * listener, which onCleared removes.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.provider.Settings
import android.util.Log
import com.jalnoto.bsochill.models.retrofitModels.request.VerifyFpCode
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoLoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoResendCode
import com.jalnoto.bsochill.models.retrofitModels.response.PojoValidateFPCode
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.quickblox.messages.services.QBPushManager
import com.quickblox.users.model.QBUser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SignInViewModel(application: Application): AndroidViewModel(application){

    /**
     * Read once from the system secure settings when the view model is built, and sent as the
     * device identifier with sign-in and verify requests.
     */
    private var deviceId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
    /**
     * Starts as an empty string and is overwritten by the Firebase token when the init request
     * succeeds, so a request made before then carries the empty value.
     */
    private var pushNotificationId: String? = ""

    /**
     * Kept so that onCleared can remove the same listener instance that sendRegistrationToServer
     * added.
     */
    private var subscribeListener: QBPushManager.QBSubscribeListener? = null

    val isLoading = MutableLiveData<Boolean>()
    val userNameError = MutableLiveData<Boolean>()
    /**
     * 1 means the password is empty, and 2 means it is shorter than 8 characters.
     */
    val passwordError = MutableLiveData<Int>()
    val verificationCodeEmpty = MutableLiveData<Boolean>()
    val apiResponseObject = MutableLiveData<LoginResponse>()
    /**
     * One error channel shared by all four requests, using the outcome codes set in each callback.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()
    val verified = MutableLiveData<Boolean>()
    val qbLoginResponse = MutableLiveData<QBUser>()



    /**
     * Asks Firebase for the instance token asynchronously; a failed task is ignored, which leaves
     * pushNotificationId at its earlier value.
     */
    init {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    when {
                        task.isSuccessful -> {
                            pushNotificationId = task.result?.token
                            Log.e("TAG", "FirebaseToken :=======> received")
                            sendRegistrationToServer(pushNotificationId)
                        }
                    }
                }
    }
    /**
     * Built without a Looper argument, so it posts to the thread that constructed the view model.
     */
    internal var handler: Handler = Handler()

    /**
     * Validation stops at the first failure and sets only that error. An empty name sets
     * userNameError even when the password is also empty; a password of "abc" sets passwordError
     * to 2, and "" sets it to 1. No code here resets these error values.
     */
    fun userSignIn(userName: String, password: String, ipAddress: String){
        if(userName.isEmpty())
           userNameError.value = true
        else if(password.isEmpty()) {
            passwordError.value = 1
        } else if (password.length < 8)
            passwordError.value = 2
        else{
            isLoading.value = true
            // The string "6", APP_ID, VERSION_ID and API_KEY are fixed request fields. Only the
            // name, password and IP address change from call to call, along with the stored device
            // and token values.
            RestClient.getClient().apiSignIn(userName, password, deviceId, "6", APP_ID, VERSION_ID, API_KEY, ipAddress, pushNotificationId!!).enqueue(object : Callback<PojoLoginResponse>{
                override fun onFailure(call: Call<PojoLoginResponse>, t: Throwable) {
                    isLoading.value = false
                    // Outcome 1: no HTTP response was produced, so only the Throwable is carried.
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }

                override fun onResponse(call: Call<PojoLoginResponse>, response: Response<PojoLoginResponse>) {
                    isLoading.value = false
                    try {
                        // A null body, as with a non-2xx status, throws an HttpException, which the
                        // catch reports as code 2.
                        if(response.body() != null) {
                            response.body()?.let {
                                // Type ID 0 means success and publishes the login object; any
                                // other ID is passed on with the server's message as outcome 3.
                                if (it.apiResponseTypeID == 0){
                                    apiResponseObject.value = it.apiResponseObject
                                }else{
                                    checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID,
                                            it.apiResponseMessage,
                                            null,
                                            null)
                                }
                            }
                        } else throw HttpException(response)
                    }catch (e: Exception){
                        // Outcome 2 covers any exception thrown inside the try, including one
                        // raised by an observer while a LiveData value is set synchronously.
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }
            })
        }
    }

    /**
     * Posting through handler runs the registration on the handler's thread, and onCleared drops
     * the post if it has not run yet.
     */
    private fun sendRegistrationToServer(refreshedToken: String?) {
        // Only registers a QuickBlox push subscription listener; the token itself is not sent
        handler.post(Runnable {
            // The also block stores the new listener so that it can be removed later.
            QBPushManager.getInstance().addListener(object : QBPushManager.QBSubscribeListener {
                override fun onSubscriptionCreated() {
                    Log.e(TAG, "Successfully subscribed for QB push messages")
                }

                override fun onSubscriptionError(e: Exception, resultcode: Int) {
                    Log.e(TAG, "SubscriptionError" + e.localizedMessage)

                    // Only non-negative result codes are passed to Play Services for a readable
                    // error string.
                    if (resultcode >= 0) {
                        val error = GoogleApiAvailability.getInstance().getErrorString(resultcode)
                        Log.e(TAG, "SubscriptionError playServicesAbility: $error")
                    }
                    Log.e(TAG, "Unable to subscribe for QB push messages; $e")
                }

                override fun onSubscriptionDeleted(success: Boolean) {
                    Log.e(TAG, "Unable to subscribe for QB push messages; $success")
                }
            }.also { subscribeListener = it })
        })
    }

    override fun onCleared() {
        // Pending posts are removed first so that a queued registration cannot add a listener
        // after the view model is cleared.
        handler.removeCallbacksAndMessages(null)
        subscribeListener?.let { QBPushManager.getInstance().removeListener(it) }
        subscribeListener = null
        super.onCleared()
    }

    val TAG = SignInViewModel::class.java.simpleName

    /**
     * Unlike userSignIn, this does no local validation, so the server decides whether the ID and
     * credentials are accepted. Success only sets codeResend to true.
     */
    fun resendCode(userId: Int, userName: String, password: String){
        isLoading.value = true
        RestClient.getClient().apiResendCode(userId, userName, password, "6", APP_ID, VERSION_ID, API_KEY).enqueue(object : Callback<PojoResendCode>{
            override fun onFailure(call: Call<PojoResendCode>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoResendCode>, response: Response<PojoResendCode>) {
                isLoading.value = false
                try {
                    if(response.body() != null) {
                        response.body()?.let {
                            if (it.apiResponseTypeID == 0){
                                codeResend.value = true
                            }else{
                                checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID,
                                        it.apiResponseMessage,
                                        null,
                                        null)
                            }
                        }
                    } else throw HttpException(response)
                }catch (e: Exception){
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }
    /**
     * Set only to true, after a successful resend.
     */
    var codeResend = MutableLiveData<Boolean>()

    /**
     * Exactly one code is sent. With isPhoneSelected true, the email code goes as null and the
     * mobile code is sent; with false, it is the reverse. Success publishes to apiResponseObject
     * just as sign-in does, so one observer handles both calls.
     */
    fun verifyUser(userId: Int, userName: String, password: String, emailCode: String, mobileCode: String,
                   inviteCode: String, isPhoneSelected: Boolean, ipAddress: String){
        isLoading.value = true
        RestClient.getClient().apiVerify(userId, userName, password, if(isPhoneSelected)
            null else  emailCode, if(isPhoneSelected) mobileCode else null,
                inviteCode, deviceId, "6", APP_ID, VERSION_ID, API_KEY,
                ipAddress, pushNotificationId).enqueue(object : Callback<PojoLoginResponse>{
            override fun onFailure(call: Call<PojoLoginResponse>, t: Throwable) {
                isLoading.value = false
                checkResponse.value = PojoCheckResponse(1, null, null, null, t)
            }

            override fun onResponse(call: Call<PojoLoginResponse>, response: Response<PojoLoginResponse>) {
                isLoading.value = false
                try {
                    if(response.body() != null) {
                        response.body()?.let {
                            if (it.apiResponseTypeID == 0){
                                apiResponseObject.value = it.apiResponseObject
                            }else{
                                checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID,
                                        it.apiResponseMessage,
                                        null,
                                        null)
                            }
                        }
                    } else throw HttpException(response)
                }catch (e: Exception){
                    checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                }
            }
        })
    }

    /**
     * An empty code sets verificationCodeEmpty and makes no request. Otherwise the key, code and
     * email are packed into one request body rather than sent as separate fields.
     */
    fun validateFpCode(verifyCode: String, email: String, verifyKey: String){
        if(verifyCode.isEmpty())
            verificationCodeEmpty.value = true
        else{
            isLoading.value = true
            // The same VERSION_ID and API_KEY values go with every request in this class.
            val verifyFpCode = VerifyFpCode(verifyKey, verifyCode, email, APP_ID, VERSION_ID, API_KEY)
            RestClient.getClient().apiValidateFpCode(verifyFpCode).enqueue(object : Callback<PojoValidateFPCode>{
                override fun onFailure(call: Call<PojoValidateFPCode>, t: Throwable) {
                    isLoading.value = false
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }

                override fun onResponse(call: Call<PojoValidateFPCode>, response: Response<PojoValidateFPCode>) {
                    isLoading.value = false
                    try {
                        if(response.body() != null) {
                            response.body()?.let {
                                if (it.apiResponseTypeID == 0){
                                    // verified receives the reply's object directly, with no
                                    // further checks.
                                    verified.value = it.apiResponseObject
                                }else{
                                    checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID,
                                            it.apiResponseMessage,
                                            null,
                                            null)
                                }
                            }
                        } else throw HttpException(response)
                    }catch (e: Exception){
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }
            })
        }
    }
}
