package com.jalnoto.bsochill.chat.qb.utils

import com.quickblox.users.model.QBUser

/**
 * The signed-in chat session of this process: how the user signed in, the chat user and the token
 * of the chat service session. startSession replaces the previous session.
 */
object AppSession {
    var loginType: LoginType? = null
        private set
    var user: QBUser? = null
        private set
    var token: String? = null
        private set

    @JvmStatic
    fun startSession(loginType: LoginType, user: QBUser, token: String) {
        this.loginType = loginType
        this.user = user
        this.token = token
    }
}
