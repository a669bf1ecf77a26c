package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Shares the three envelope fields with the other responses; object is SearchLists.
 */
data class PojoSearchResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: SearchLists
)
