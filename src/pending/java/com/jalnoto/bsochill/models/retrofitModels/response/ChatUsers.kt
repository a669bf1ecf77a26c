package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * ChannelID is Int here but Long in ChatMessage; convert before comparing them.
 */
data class ChatUsers(
        var ChannelID : Int,
        var ContactTypeID : Int,
        var DisplayName : String,
        var Location : String,
        var MembershipTypeID : Int,
        var ProfilePhoto : String,
        var UserID : Long,
        var QuickBloxUserID : Long
)
