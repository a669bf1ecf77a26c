package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * This response wraps PojoEarning, and the earning data is in ApiResponseObject.
 */
data class PojoEarningResponse (
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: PojoEarning
        )
