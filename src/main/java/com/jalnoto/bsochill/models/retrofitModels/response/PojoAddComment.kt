/*
 * Gson fills this from a JSON envelope: a type ID, a message and an integer result object.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoAddComment(
    @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
    @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
    @SerializedName("ApiResponseObject") val apiResponseObject: Int
)
