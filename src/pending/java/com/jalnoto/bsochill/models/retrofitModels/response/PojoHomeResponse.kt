package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Wrapper pairing a response type ID and message with the HomeResponse payload.
 */
data class PojoHomeResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: HomeResponse
)
