package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * This has the same response shape as the other responses, with a PojoBannerList in
 * ApiResponseObject.
 */
data class PojoExploreBanner(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: PojoBannerList
)
