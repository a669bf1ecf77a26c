package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's own bid, used to fill the proposal dialog for editing.
 */
data class JobBid(
    @SerializedName("BidAmount") val bidAmount: Int,
    @SerializedName("BidDays") val bidDays: Int,
    @SerializedName("BidProposal") val bidProposal: String
)
