/*
 * Signs a QuickBlox user in and reports progress, the signed-in user or the error through
 * SignInViewModel's LiveData fields. The returned value is not the way to get the outcome.
 */
package com.jalnoto.bsochill.chat.qb.utils

import android.content.Context
import android.os.Bundle
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.viewModels.SignInViewModel
import com.quickblox.auth.QBAuth
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.BaseServiceException
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser

// Sign-in runs asynchronously; the result is delivered through signInViewModel.qbLoginResponse.
@Throws(QBResponseException::class)
fun login(context: Context, inputUser: QBUser?, signInViewModel: SignInViewModel): QBUser? {

    signInViewModel.isLoading.setValue(true)
    var user: QBUser? = null
    try {
        QBAuth.createSession()
        // Kept before signIn so it can be copied onto the user returned in onSuccess.
        val password = inputUser?.password
        QBUsers.signIn(inputUser).performAsync(object : QBEntityCallback<QBUser?> {
            override fun onSuccess(qbUser: QBUser?, bundle: Bundle?) {
                signInViewModel.isLoading.setValue(false)
                user = qbUser
                user?.setPassword(password)
                try {
                    val baseService = QBAuth.getBaseService()
                    // If reading the token throws, qbLoginResponse is never set and the error is
                    // only printed.
                    baseService.token
                    signInViewModel.qbLoginResponse.value = qbUser
                } catch (e: BaseServiceException) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: QBResponseException) {
                // Failure goes out as a PojoCheckResponse with code 2 carrying the exception.
                signInViewModel.checkResponse.value = PojoCheckResponse(2, null, null, e, null)
                signInViewModel.isLoading.value = false
            }
        })
    } catch (e: Exception) {
        // Errors thrown before the async call, such as from createSession, are rethrown with the
        // original message.
        throw QBResponseException(e.message)
    }
    // Still null unless onSuccess has already run by this point.
    return user
}
