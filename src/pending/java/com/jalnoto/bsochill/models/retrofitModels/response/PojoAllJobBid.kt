package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Wrapper holding only the bid list, with no type ID or message fields.
 */
data class PojoAllJobBid(
    val JobBids: List<AllJobBid>
)
