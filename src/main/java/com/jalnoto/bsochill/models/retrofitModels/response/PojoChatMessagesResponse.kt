/*
 * Gson fills this JSON envelope by key name, so the message coming before the type ID here does
 * not matter.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoChatMessagesResponse(
    @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
    @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
    @SerializedName("ApiResponseObject") val apiResponseObject: List<ChatMessage>
)
