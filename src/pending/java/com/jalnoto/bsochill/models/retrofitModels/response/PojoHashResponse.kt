package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Envelope with a HashResponse payload; data class equality compares all three properties.
 */
data class PojoHashResponse(
        val ApiResponseTypeID: Int,
        val ApiResponseMessage: String,
        val ApiResponseObject: HashResponse
)
