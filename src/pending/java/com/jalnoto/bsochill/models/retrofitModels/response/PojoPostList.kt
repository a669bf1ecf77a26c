package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Holds only a Posts list, without the envelope other responses use.
 */
data class PojoPostList(
    val Posts: List<Post>
)
