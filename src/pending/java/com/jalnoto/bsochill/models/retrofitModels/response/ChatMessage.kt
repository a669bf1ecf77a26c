package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Content, dates and flags are var so they can change in place; equality and hash cover every
 * field, so changing one changes both.
 */
data class ChatMessage(
        val ChannelID : Long,
        var DeliveredDate : String,
        var IsDeleted : Boolean? = false,
        var IsEdited : Boolean? = false,
        var IsFavorited : Boolean? = false,
        val LocalMessageID : String,
        var MessageContent : String,
        var MessageExpiryDate : String? = null,
        val MessageID : Long,
        var MessageLocation : String? = null,
        var MessageOptionTypeID : Long? = null,
        val MessageStartDate : String,
        val MessageTrackingID : Int?,
        val MessageTypeID : Int,
        var ReadDate : String,
        val ReceiverUserID : Int,
        val SenderUserID : Int
)
