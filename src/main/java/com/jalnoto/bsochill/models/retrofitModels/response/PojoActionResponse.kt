/*
 * Envelope for calls whose ApiResponseObject arrives as a single string rather than a list of
 * records.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoActionResponse(
        @SerializedName("ApiResponseTypeID") val apiResponseTypeID:Int,
        @SerializedName("ApiResponseMessage") val apiResponseMessage:String,
        @SerializedName("ApiResponseObject") val apiResponseObject:String
)
