package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Envelope with a HomeChannelResponse payload; all three properties are declared non-nullable.
 */
data class PojoHomeChannelResponse(
        val ApiResponseTypeID: Int,
        val ApiResponseMessage: String,
        val ApiResponseObject: HomeChannelResponse
)
