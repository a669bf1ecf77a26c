package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * Envelope of Post/GetJobBidsByJobID: every bid on one job.
 */
data class AllJobsBidResponses(
    @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
    @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
    @SerializedName("ApiResponseObject") val apiResponseObject: PojoAllJobBid
)
