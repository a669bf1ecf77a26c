/*
 * Mutable holder for one chat message's content, type, channel, receiver and local message ID,
 * plus sender and app identifiers.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

/**
 * Every property is var, so fields can be reassigned after construction; ReceiverUserID is a Long
 * while UserID is an Int.
 */
data class CreateChatMessage (
    var UserID: Int,
    var UserDeviceID: Int,
    var MembershipTypeID: Int,
    var ApiKey: String,
    var UserCredentials: String,
    var LocalMessageID: String,
    var ChannelID: Int,
    var MessageContent: String,
    var MessageTypeID: Int,
    var ReceiverUserID: Long,
    var AppID: String,
    var AppVersionID: String
    )
