package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * Envelope of Post/GetJobBid: the signed-in user's bid on one job.
 */
data class JobsBidResponses(
    @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
    @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
    @SerializedName("ApiResponseObject") val apiResponseObject: PojoJobBid
)
