package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Envelope whose object is a List of Reward, not a wrapper type.
 */
data class PojoRewardsResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: List<Reward>
)
