/*
 * Holds a Gson-parsed response envelope whose ApiResponseObject payload is a HashResponse, beside
 * a type ID and message.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoHashResponse(
        @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
        @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
        @SerializedName("ApiResponseObject") val apiResponseObject: HashResponse
)
