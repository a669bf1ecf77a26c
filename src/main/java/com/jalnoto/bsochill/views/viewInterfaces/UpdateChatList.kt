/*
 * Declares one callback that carries a position, a message, a type, a time as a String, and a
 * moveToTop flag.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface UpdateChatList {
    fun updateChats(
        position: Int,
        message: String,
        type: Int,
        time: String,
        moveToTop: Boolean
    )
}
