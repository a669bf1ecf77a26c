package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * The payload is a PojoBlock wrapper, so the user list sits one level deeper.
 */
data class PojoBlockResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: PojoBlock
)
