/*
 * Validates password form input and sends three account requests: asking for a forgot-password
 * code, changing a known password, and setting a new password with a verify key and code. Input
 * errors are published without any network call through emailError, currentPwdError and
 * newPwdError, and newPwdError carries one of the three constants below. Each request follows one
 * pattern: isLoading turns true, a Retrofit call is enqueued, and the callback turns isLoading
 * false and then posts either a result or a PojoCheckResponse with code 1, 2 or 3. Both
 * changePassword and resetPassword deliver success to the same loginResponse, so an observer there
 * sees either outcome alike.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.provider.Settings

import com.jalnoto.bsochill.models.retrofitModels.request.ChangePassword
import com.jalnoto.bsochill.models.retrofitModels.request.ForgotPasswordCode
import com.jalnoto.bsochill.models.retrofitModels.request.UpdateFpPassword
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoGetForgotCode
import com.jalnoto.bsochill.models.retrofitModels.response.PojoLoginResponse
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

//error codes
const val EMPTY_NEW_PASSWORD = 1
/**
 * Values posted to newPwdError. They reuse the numbers 1 to 3 that the PojoCheckResponse codes
 * use, but they travel on a different LiveData, so the two sets never mix.
 */
const val EMPTY_CONFIRM_PASSWORD = 2
const val PASSWORD_NOT_MATCH = 3

class PasswordViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Read once when the ViewModel is created and used only by resetPassword; changePassword takes
     * its own Int deviceId parameter, which hides this field inside that method.
     */
    private var deviceId =
        Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)

    val emailError = MutableLiveData<Boolean>()
    val currentPwdError = MutableLiveData<Boolean>()
    val newPwdError = MutableLiveData<Int>()
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Holds the apiResponseObject string returned by a successful getForgotPwdVerifyCode; this
     * class writes it but never reads it back.
     */
    val forgotCodeKey = MutableLiveData<String>()
    val loginResponse = MutableLiveData<LoginResponse>()
    /**
     * Code 1 carries the Throwable of a failed call, code 2 the exception raised while reading the
     * response, and code 3 the server's non-zero apiResponseTypeID with its message.
     */
    val checkResponse = MutableLiveData<PojoCheckResponse>()


    fun getForgotPwdVerifyCode(emailString: String) {
        // Only a zero-length string is rejected; an address made of spaces, such as "  ", passes
        // this check and is sent to the server.
        if (emailString.isEmpty())
            emailError.value = true
        else {
            isLoading.value = true
            val getForgotCode = ForgotPasswordCode(emailString, APP_ID, VERSION_ID, API_KEY)
            val callGetForgotCode = RestClient.getClient().apiGetForgotCode(getForgotCode)

            callGetForgotCode.enqueue(
                object : Callback<PojoGetForgotCode> {
                    // Retrofit calls this when no HTTP response was obtained, or when building the
                    // request or converting the body threw.
                    override fun onFailure(call: Call<PojoGetForgotCode>, t: Throwable) {
                        isLoading.value = false
                        checkResponse.value = PojoCheckResponse(1, null, null,
                            null, t)
                    }

                    override fun onResponse(
                        call: Call<PojoGetForgotCode>, response: Response<PojoGetForgotCode>) {
                        isLoading.value = false

                        try {
                            // A null body, as for a non-2xx status, throws an HttpException, which the
                            // catch reports as code 2.
                            if (response.body() != null) {
                                response.body()?.let {
                                    // Id 0 stores the returned key; any other id leaves
                                    // forgotCodeKey unchanged and reports code 3 with that id and
                                    // message.
                                    if (it.apiResponseTypeID == 0)
                                        forgotCodeKey.value = it.apiResponseObject
                                    else {
                                        checkResponse.value = PojoCheckResponse(3,
                                            it.apiResponseTypeID, it.apiResponseMessage,
                                            null, null
                                        )
                                    }
                                }

                            } else throw HttpException(response)
                        }catch (e : Exception) {
                            // LiveData.setValue notifies observers synchronously, so an exception
                            // thrown by an observer of forgotCodeKey also lands here and is
                            // reported as code 2.
                            checkResponse.value = PojoCheckResponse(2,
                                null, null, e, null)
                        }
                    }
                })
        }
    }

    /**
     * The checks run in order and only the first failure is posted. For example, with currentPwd
     * "" and newPwd "", only currentPwdError becomes true and newPwdError is not touched.
     */
    fun changePassword(
        currentPwd: String, newPwd: String, confirmPwd: String,
        userId: Int, authKey: String, membershipId: Int, deviceId: Int) {

        if (currentPwd.isEmpty())
            currentPwdError.value = true
        else if (newPwd.isEmpty())
            newPwdError.value = EMPTY_NEW_PASSWORD
        else if (confirmPwd.isEmpty())
            newPwdError.value = EMPTY_CONFIRM_PASSWORD
        else if (!confirmPwd.equals(newPwd))
            // equals compares exactly, so "Secret1" and "secret1" differ and post
            // PASSWORD_NOT_MATCH.
            newPwdError.value = PASSWORD_NOT_MATCH
        else {

            isLoading.value = true
            // confirmPwd is sent as the new password; at this point it equals newPwd, so either
            // variable would send the same text.
            val postPasswordChange = ChangePassword(currentPwd, confirmPwd, userId,
                authKey, membershipId, deviceId, "6",
                APP_ID, VERSION_ID, API_KEY)

            val callChangePassword = RestClient.getClient().changePassword(postPasswordChange)
            callChangePassword.enqueue(
                object : Callback<PojoLoginResponse> {
                    override fun onFailure(call: Call<PojoLoginResponse>, t: Throwable) {
                        isLoading.value = false
                        checkResponse.value = PojoCheckResponse(1, null, null,
                            null, t)
                    }

                    override fun onResponse(
                        call: Call<PojoLoginResponse>, response: Response<PojoLoginResponse>) {
                        isLoading.value = false

                        try {
                            if (response.body() != null) {
                                response.body()?.let {
                                    if (it.apiResponseTypeID == 0)
                                        // On id 0, the body's apiResponseObject, a LoginResponse,
                                        // replaces loginResponse.
                                        loginResponse.value = it.apiResponseObject
                                    else {
                                        checkResponse.value =
                                            PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage,
                                                null, null)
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


    /**
     * Unlike changePassword, this method has no current-password check. The same three newPwdError
     * checks run in the same order, and the request carries the deviceId field read from
     * ANDROID_ID.
     */
    fun resetPassword(newPwd: String, confirmPwd: String, verifyKey: String,
                        verifyCode: String, email: String) {
        if (newPwd.isEmpty())
            newPwdError.value = EMPTY_NEW_PASSWORD
        else if (confirmPwd.isEmpty())
            newPwdError.value = EMPTY_CONFIRM_PASSWORD
        else if (!confirmPwd.equals(newPwd))
            newPwdError.value = PASSWORD_NOT_MATCH
        else {

            isLoading.value = true
            // verifyKey and verifyCode are sent as given with no emptiness check, so blank values
            // reach the server.
            val resetPassword = UpdateFpPassword(verifyKey, verifyCode, email,
                confirmPwd, deviceId, "6",
                APP_ID, VERSION_ID, API_KEY)
            val callSetNewPassword = RestClient.getClient().apiSetNewPassword(resetPassword)

            callSetNewPassword.enqueue(
                object : Callback<PojoLoginResponse> {
                    override fun onFailure(call: Call<PojoLoginResponse>, t: Throwable) {
                        isLoading.value = false
                        checkResponse.value = PojoCheckResponse(1, null, null,
                            null, t)
                    }

                    override fun onResponse(
                        call: Call<PojoLoginResponse>, response: Response<PojoLoginResponse>) {
                        isLoading.value = false

                        try {
                            if (response.body() != null) {
                                response.body()?.let {
                                    if (it.apiResponseTypeID == 0)
                                        // Id 0 replaces loginResponse; any other id keeps its
                                        // previous value, and only checkResponse changes.
                                        loginResponse.value = (it.apiResponseObject)
                                    else {
                                        checkResponse.value = PojoCheckResponse(3, it.apiResponseTypeID, it.apiResponseMessage,
                                            null, null)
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

}
