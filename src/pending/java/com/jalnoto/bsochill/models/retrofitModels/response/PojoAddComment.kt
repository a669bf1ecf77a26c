package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Unlike the other envelopes, ApiResponseObject here is a plain Int rather than a nested object or
 * list.
 */
data class PojoAddComment(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: Int
)
