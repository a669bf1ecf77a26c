package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Wraps PojoMyPosts in the shared type, message and object envelope.
 */
data class PojoMyPostsResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: PojoMyPosts
)
