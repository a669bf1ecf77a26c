package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * One bid in a job's bid list; jobTrackingID is what the hire action (113) acts upon.
 */
data class AllJobBid(
    @SerializedName("JobID") val jobID: Long,
    @SerializedName("JobTrackingID") val jobTrackingID: Long,
    @SerializedName("BidAmount") val bidAmount: Int,
    @SerializedName("BidDays") val bidDays: Int,
    @SerializedName("BidProposal") val bidProposal: String,
    @SerializedName("IsHired") var isHired: Boolean
)
