/*
 * Gson reads a JSON envelope whose object field holds a PojoBlock, so the user list sits one level
 * deeper.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoBlockResponse(
    @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
    @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
    @SerializedName("ApiResponseObject") val apiResponseObject: PojoBlock
)
