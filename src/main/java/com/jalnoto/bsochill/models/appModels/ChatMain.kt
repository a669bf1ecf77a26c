/*
 * Chat list row holding a name, the last message and a mutable Int unreadText.
 */
package com.jalnoto.bsochill.models.appModels

data class ChatMain(val name: String, val lastMessage: String, var unreadText:Int)
