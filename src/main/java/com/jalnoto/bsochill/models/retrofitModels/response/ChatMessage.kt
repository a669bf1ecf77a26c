/*
 * Holds one chat message as read from a response, binding each PascalCase JSON key to a property
 * through @SerializedName, with dates left as raw strings. Content, flags and dates are var, so a
 * held instance can be changed in place.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * Defaults only apply when this constructor runs; Gson usually sets fields without calling it, so
 * a missing key yields null even in a non-null property.
 */
data class ChatMessage(
        @SerializedName("ChannelID") val channelID : Long,
        @SerializedName("DeliveredDate") var deliveredDate : String,
        @SerializedName("IsDeleted") var isDeleted : Boolean? = false,
        @SerializedName("IsEdited") var isEdited : Boolean? = false,
        @SerializedName("IsFavorited") var isFavorited : Boolean? = false,
        @SerializedName("LocalMessageID") val localMessageID : String,
        @SerializedName("MessageContent") var messageContent : String,
        @SerializedName("MessageExpiryDate") var messageExpiryDate : String? = null,
        @SerializedName("MessageID") val messageID : Long,
        @SerializedName("MessageLocation") var messageLocation : String? = null,
        @SerializedName("MessageOptionTypeID") var messageOptionTypeID : Long? = null,
        @SerializedName("MessageStartDate") val messageStartDate : String,
        @SerializedName("MessageTrackingID") val messageTrackingID : Int?,
        @SerializedName("MessageTypeID") val messageTypeID : Int,
        @SerializedName("ReadDate") var readDate : String,
        @SerializedName("ReceiverUserID") val receiverUserID : Int,
        @SerializedName("SenderUserID") val senderUserID : Int
)
