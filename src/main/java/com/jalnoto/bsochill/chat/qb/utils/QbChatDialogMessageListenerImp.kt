/*
 * Gives both QuickBlox dialog message listener callbacks empty bodies, so open subclasses can
 * override only the message or error handling they need.
 */
package com.jalnoto.bsochill.chat.qb.utils

import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.model.QBChatMessage

open class QbChatDialogMessageListenerImp : QBChatDialogMessageListener {

    override fun processMessage(s: String, qbChatMessage: QBChatMessage, integer: Int?) {

    }

    override fun processError(s: String, e: QBChatException, qbChatMessage: QBChatMessage, integer: Int?) {

    }


}
