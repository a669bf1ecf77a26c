/*
 * Response envelope with a type id and message, where Gson decodes the ApiResponseObject payload
 * as a single Int.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoCommonResponse (

    @SerializedName("ApiResponseTypeID") val apiResponseTypeID : Int,
    @SerializedName("ApiResponseMessage") val apiResponseMessage : String,
    @SerializedName("ApiResponseObject") val apiResponseObject : Int
)
