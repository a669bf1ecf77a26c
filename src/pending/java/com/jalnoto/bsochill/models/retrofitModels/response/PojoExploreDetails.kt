package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Same envelope as PojoExploreCategories, but the payload is a PojoPostList.
 */
data class PojoExploreDetails(
        val ApiResponseTypeID: Int,
        val ApiResponseMessage: String,
        val ApiResponseObject: PojoPostList
)
