package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Envelope whose object is a bare Boolean rather than a model.
 */
data class PojoResendCode(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: Boolean
)
