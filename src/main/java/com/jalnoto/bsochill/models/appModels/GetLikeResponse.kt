package com.jalnoto.bsochill.models.appModels

import com.jalnoto.bsochill.models.retrofitModels.response.Post

/**
 * Sticky event from a feed row: which action was taken on the post at position, with the post as
 * it now stands.
 */
data class GetLikeResponse(
    val position: Int,
    val isLikePerformed: Boolean,
    val isViewPerformed: Boolean,
    val isCommentPerformed: Boolean,
    val isStarPerformed: Boolean,
    val post: Post
)
