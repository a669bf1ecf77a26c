/*
 * Drives a sign-up screen: it checks the form fields in a fixed order and publishes the first
 * failing field through its error LiveData, or else sends the sign-up request and reports the
 * outcome through isLoading, responseUserId or checkResponse. Construction starts an asynchronous
 * Firebase instance-ID fetch. On success it stores the token in pushNotificationId, which each
 * sign-up request sends, and queues registration of a QuickBlox subscription listener on handler.
 * onCleared removes queued handler work and unregisters that listener.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.util.Log

import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoSignUpResponse
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.isValidEmail
import com.jalnoto.bsochill.utils.isValidUserName
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.quickblox.messages.services.QBPushManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SignUpViewModel(application: Application) : AndroidViewModel(application) {

    val isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val userNameError: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * 1 means the password is empty, 2 that it is shorter than 8 characters.
     */
    val passwordError: MutableLiveData<Int> = MutableLiveData()
    val mobileError: MutableLiveData<Boolean> = MutableLiveData()
    val countryCodeError: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * 1 means the email is empty, 2 that it fails isValidEmail; it is set only when phone sign-up
     * is not selected.
     */
    val emailError: MutableLiveData<Int> = MutableLiveData()
    /**
     * Failures arrive as a code plus details: 1 for a transport failure with its Throwable, 2 for
     * a missing body or other exception, 3 for a server-reported error with its type ID and
     * message.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()
    val responseUserId: MutableLiveData<Int> = MutableLiveData()

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * view model.
     */
    internal var handler: Handler = Handler()
    val TAG: String = this::class.java.simpleName
    /**
     * Starts empty and is replaced, possibly with null, only when the Firebase task succeeds, so a
     * sign-up sent before then carries the initial value.
     */
    private var pushNotificationId: String? = ""

    private var subscribeListener: QBPushManager.QBSubscribeListener? = null

    init {
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {
                    pushNotificationId = task.result?.token
                    Log.e("TAG", "FirebaseToken received")
                    sendRegistrationToServer(pushNotificationId)
                }

            })

    }

    private fun sendRegistrationToServer(refreshedToken: String?) {
        // The Firebase callback only queues the listener registration, which then runs on
        // handler's looper; the listener reference is kept so onCleared can remove it.
        handler.post(Runnable {
            QBPushManager.getInstance().addListener(object : QBPushManager.QBSubscribeListener {
                override fun onSubscriptionCreated() {
                    Log.e(TAG, "Successfully subscribed for QB push messages")
                }

                override fun onSubscriptionError(e: Exception, resultCode: Int) {
                    Log.e(TAG, "SubscriptionError" + e.localizedMessage)
                    // Negative result codes skip the Google Play services error-string lookup.
                    if (resultCode >= 0) {
                        val error =
                            GoogleApiAvailability.getInstance().getErrorString(resultCode)
                        Log.e(TAG, "SubscriptionError playServicesAbility: $error")
                    }

                    Log.e(TAG, "Unable to subscribe for QB push messages; $e")

                }

                override fun onSubscriptionDeleted(success: Boolean) {

                }
            }.also { subscribeListener = it })
        })
    }

    override fun onCleared() {
        // Drops a registration still queued on handler, so no listener is added after the view
        // model is cleared.
        handler.removeCallbacksAndMessages(null)
        subscribeListener?.let { QBPushManager.getInstance().removeListener(it) }
        subscribeListener = null
        super.onCleared()
    }


    /**
     * Checks stop at the first failure, which sets only that field's error and sends no request;
     * for example a valid user name with password "abc" sets passwordError to 2 and nothing else.
     * Email checks apply only to email sign-up, phone and country-code checks only to phone
     * sign-up.
     */
    fun userSignUp(
        isPhoneSelected: Boolean,
        isMale: Boolean,
        userName: String,
        email: String,
        password: String,
        countryCode: Int?,
        phoneNumber: String,
        inviteCode: String
    ) {

        val isValidUserName = isValidUserName(userName)

        if (!isValidUserName) {
            userNameError.value = true
        } else if (password.isEmpty())
            passwordError.value = 1
        else if (password.length < 8)
            passwordError.value = 2
        else if (!isPhoneSelected && email.isEmpty())
            emailError.value = 1
        else if (!isPhoneSelected && !isValidEmail(email))
            emailError.value = 2
        else if (isPhoneSelected && phoneNumber.isEmpty())
            mobileError.value = true
        else if (isPhoneSelected && countryCode == null)
            countryCodeError.value = true
        else {
            isLoading.value = true
            // Only the selected contact method is sent; the other one goes as null
            val signUpEmail = if (!isPhoneSelected) email else null
            val signUpPhoneNumber = if (isPhoneSelected) phoneNumber else null

            // Gender goes as 1 for male and 2 otherwise; the push token is whatever
            // pushNotificationId holds at this moment.
            RestClient.getClient().apiSignUp(userName, password, signUpEmail, signUpPhoneNumber, countryCode, if (isMale) 1 else 2, inviteCode,
                "true", "6", APP_ID, VERSION_ID, API_KEY, pushNotificationId
            ).enqueue(object : Callback<PojoSignUpResponse> {
                // Both callbacks clear isLoading before publishing a result; Retrofit on Android
                // delivers them on the main thread, which the direct value assignments rely on.
                override fun onFailure(call: Call<PojoSignUpResponse>, t: Throwable) {
                    isLoading.value = false
                    checkResponse.value = PojoCheckResponse(1, null, null, null, t)
                }

                override fun onResponse(call: Call<PojoSignUpResponse>, response: Response<PojoSignUpResponse>) {
                    isLoading.value = false
                    try {
                        // A null body, as on a non-2xx reply, throws an HttpException, which the
                        // catch reports as code 2.
                        if (response.body() != null) {
                            val signUpResponse = response.body()
                            if (signUpResponse != null) {
                                // Type ID 0 is success; any other ID reaches the view as code 3
                                // with the server's message.
                                if (signUpResponse.apiResponseTypeID == 0) {
                                    responseUserId.value = signUpResponse.apiResponseObject
                                } else
                                    checkResponse.value = PojoCheckResponse(
                                        3,
                                        signUpResponse.apiResponseTypeID,
                                        signUpResponse.apiResponseMessage,
                                        null,
                                        null
                                    )

                            }
                        } else throw HttpException(response)
                    } catch (e: Exception) {
                        checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                    }
                }

            })

        }
    }

}
