package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Shared envelope with a type ID and message; here the payload is PojoCategoriesList.
 */
data class PojoExploreCategories(
        val ApiResponseTypeID: Int,
        val ApiResponseMessage: String,
        val ApiResponseObject: PojoCategoriesList
)
