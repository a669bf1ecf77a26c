package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * PostCount is its own field, separate from the size of Posts.
 */
data class Category(
    val CategoryID: Int,
    val CategoryTitle: String,
    val CategoryDescription: String,
    val CategoryImage: String,
    val PostCount: Int,
    val CategoryStartDate : String,
    val Posts: List<Post>
)
