/*
 * Gson fills these fields from the JSON keys ApiResponseTypeID, ApiResponseMessage and
 * ApiResponseObject, whose payload here is a list of Comments.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoCommentsResponse (

    @SerializedName("ApiResponseTypeID") val apiResponseTypeID : Int,
    @SerializedName("ApiResponseMessage") val apiResponseMessage : String,
    @SerializedName("ApiResponseObject") val apiResponseObject : List<Comments>
)
