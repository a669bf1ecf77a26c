/*
 * Gson decodes a sign-up reply from its ApiResponse keys, and here the ApiResponseObject payload
 * is a bare integer instead of an object.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoSignUpResponse(@SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
                              @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
                              @SerializedName("ApiResponseObject") val apiResponseObject: Int)
