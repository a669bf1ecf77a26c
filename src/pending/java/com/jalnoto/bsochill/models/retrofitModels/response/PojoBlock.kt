package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Carried as the ApiResponseObject of PojoBlockResponse, not returned bare.
 */
data class PojoBlock(
    val Users: List<Users>
)
