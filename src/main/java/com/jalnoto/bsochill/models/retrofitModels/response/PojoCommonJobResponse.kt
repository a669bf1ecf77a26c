/*
 * Same response envelope as the other Gson response classes, but ApiResponseObject is decoded as a
 * single Boolean result flag.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoCommonJobResponse (

    @SerializedName("ApiResponseTypeID") val apiResponseTypeID : Int,
    @SerializedName("ApiResponseMessage") val apiResponseMessage : String,
    @SerializedName("ApiResponseObject") val apiResponseObject : Boolean
)
