/*
 * Gson maps the JSON keys named in each SerializedName onto these properties, reading the
 * ApiResponseObject payload as one SentResponse object.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoSentResponse(@SerializedName("ApiResponseMessage") val apiResponseMessage: String,
                            @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,

                            @SerializedName("ApiResponseObject") val apiResponseObject : SentResponse)
