/*
 * Gson fills this JSON envelope of type ID, message and a list of ChatUsers, matching each field
 * by its annotated key.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoChatRequestResponse(
    @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
    @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
    @SerializedName("ApiResponseObject") val apiResponseObject: List<ChatUsers>
)
