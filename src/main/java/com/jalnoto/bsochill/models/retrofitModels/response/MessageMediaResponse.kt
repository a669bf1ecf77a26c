/*
 * Gson maps a media-message reply envelope here: a message, a numeric type ID, and a MediaResponse
 * payload nested under ApiResponseObject.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class MessageMediaResponse(

        @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
        @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
        @SerializedName("ApiResponseObject") val apiResponseObject: MediaResponse
)
