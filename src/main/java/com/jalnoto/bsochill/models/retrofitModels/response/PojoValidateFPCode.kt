/*
 * Gson decodes a reply whose ApiResponseObject is a single JSON boolean, read alongside the type
 * ID and message of the same envelope.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoValidateFPCode(@SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
                              @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
                              @SerializedName("ApiResponseObject") val apiResponseObject: Boolean)
