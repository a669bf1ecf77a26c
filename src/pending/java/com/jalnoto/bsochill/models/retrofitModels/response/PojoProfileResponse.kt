package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Same three-field envelope as the other responses, carrying one Profile.
 */
data class PojoProfileResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: Profile
)
