/*
 * Gson maps the response envelope onto these fields; here the payload key holds an array parsed
 * into LeaderBoardModel entries.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoLeaderBoardResponse(
    @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
    @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
    @SerializedName("ApiResponseObject") val apiResponseObject: List<LeaderBoardModel>
)
