package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Wrapper holding only the JobBids list of JobBid entries.
 */
data class PojoJobBid(
        val JobBids: List<JobBid>

)
