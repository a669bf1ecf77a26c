/*
 * Holds a Gson-parsed response envelope whose ApiResponseObject nests PojoGameList, so the games
 * sit under ApiResponseObject.Games.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoGamesResponse(
        @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
        @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
        @SerializedName("ApiResponseObject") val apiResponseObject: PojoGameList
)
