package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * The payload is a bare String rather than an object or list.
 */
data class PojoChatTokenResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: String
)
