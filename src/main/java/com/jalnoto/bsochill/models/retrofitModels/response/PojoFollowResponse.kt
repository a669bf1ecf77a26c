/*
 * Holds a Gson-parsed response envelope whose ApiResponseObject payload is a list of Users, beside
 * a type ID and message.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoFollowResponse(
        @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
        @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
        @SerializedName("ApiResponseObject") val apiResponseObject: List<Users>
)
