/*
 * Same envelope keys as the chat messages reply, but the object field is read as a list of
 * ChatChannels.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoChatsResponse(
    @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
    @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
    @SerializedName("ApiResponseObject") val apiResponseObject: List<ChatChannels>
)
