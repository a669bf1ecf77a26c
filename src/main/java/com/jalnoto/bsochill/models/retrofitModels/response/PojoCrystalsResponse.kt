/*
 * Response envelope whose ApiResponseObject payload Gson decodes into a single PojoCrystals
 * object.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoCrystalsResponse (

    @SerializedName("ApiResponseTypeID") val apiResponseTypeID : Int,
    @SerializedName("ApiResponseMessage") val apiResponseMessage : String,
    @SerializedName("ApiResponseObject") val apiResponseObject : PojoCrystals
)
