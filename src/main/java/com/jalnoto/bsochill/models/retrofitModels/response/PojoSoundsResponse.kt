/*
 * Gson fills this reply from ApiResponseMessage, ApiResponseTypeID and ApiResponseObject, where
 * the payload is read as a JSON array of Sounds elements.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoSoundsResponse(@SerializedName("ApiResponseMessage") val apiResponseMessage: String,
                              @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
                              @SerializedName("ApiResponseObject") val apiResponseObject: List<Sounds>)
