/*
 * Checks the app's chat helpers against the in-process ChatServer: two app users are mapped to
 * chat user ids through HomeViewModel, one signs in to chat through the `login` helper, and
 * `qbHelper` opens a private dialog between them. The test then sends a message and checks that it
 * reaches the other user's listener and the dialog history. Each helper answers asynchronously
 * through a LiveData value, which the test polls with `waitUntil`.
 */
package com.jalnoto.bsochill

import android.os.Bundle
import com.jalnoto.bsochill.chat.qb.utils.login
import com.jalnoto.bsochill.chat.qb.viewModel.HomeViewModel
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.utils.ApplicationGlobal
import com.jalnoto.bsochill.viewModels.ChatsViewModel
import com.jalnoto.bsochill.viewModels.SignInViewModel
import com.quickblox.chat.QBChatService
import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.server.ChatServer
import com.quickblox.users.model.QBUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The app's chat helpers over the chat stand-in. */
class ChatHelpersTest : AppTest() {
    /**
     * A getter, so it always returns the Application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun chatUserId(user: LoginResponse): Int {
        val home = HomeViewModel()
        // The result arrives later in `quickbloxUserID`, which is polled and then converted with
        // `toInt`.
        home.updateQuickbloxUserID(user.userID, user.userAuthenticationKey, user.membershipTypeID, user.userDeviceID)
        waitUntil("a chat user id") { home.quickbloxUserID.value != null }
        return home.quickbloxUserID.value!!.toInt()
    }

    @Test
    fun aSignedInUserOpensAPrivateDialogAndItsMessageReachesTheOtherAndTheHistory() {
        // Hank's chat id is needed as the dialog's other occupant; ivy signs in second, so her
        // login is the one left stored.
        val other = chatUserId(signedIn("hank"))
        val me = signedIn("ivy")
        chatUserId(me)
        val signIn = SignInViewModel(app)
        // The chat login is ivy's app user id written as text.
        login(app, QBUser().apply { login = me.userID.toString(); password = "any" }, signIn)
        waitUntil("the chat sign-in") { signIn.qbLoginResponse.value != null }
        val myUser = signIn.qbLoginResponse.value!!
        UserPreferences(app).saveUser(myUser)

        val chats = ChatsViewModel()
        // The dialog's occupants are ivy's signed-in chat user and a user carrying only hank's
        // chat id.
        ApplicationGlobal.getInstance().qbHelper.createChatDialog(listOf(myUser, QBUser().apply { id = other }), chats)
        waitUntil("the dialog") { chats.qbChatDialog.value != null }
        val dialog = chats.qbChatDialog.value!!

        val heard = mutableListOf<String>()
        // Hank is logged in and listening on the dialog before anything is sent, so the message
        // has somewhere to arrive.
        ChatServer.get().login(other)
        ChatServer.get().addListener(other, dialog.dialogId, object : QBChatDialogMessageListener {
            override fun processMessage(dialogId: String, message: QBChatMessage, senderId: Int) {
                heard.add(message.body)
            }
            override fun processError(dialogId: String, e: QBChatException, message: QBChatMessage, senderId: Int) {}
        })
        // Ivy logs in to the chat service before the dialog is bound to that service and used to
        // send.
        QBChatService.getInstance().login(myUser)
        dialog.initForChat(QBChatService.getInstance())
        // `setSaveToHistory(true)` is what makes the message appear in the history checked at the
        // end; the callback is empty because delivery is judged by the listener.
        dialog.sendMessage(QBChatMessage().apply { body = "hello hank"; setSaveToHistory(true) }, object : QBEntityCallback<Void> {
            override fun onSuccess(result: Void?, bundle: Bundle) {}
            override fun onError(e: QBResponseException) {}
        })
        waitUntil("the message") { heard.isNotEmpty() }
        assertEquals(listOf("hello hank"), heard)
        assertEquals(listOf("hello hank"), ChatServer.get().history(dialog.dialogId).map { it.body })
    }
}
