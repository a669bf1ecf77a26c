package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Payload is a plain String rather than a nested object.
 */
data class PojoGetForgotCode(
        val ApiResponseTypeID: Int,
        val ApiResponseMessage: String,
        val ApiResponseObject: String
)
