package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Profile header plus posts; PostCount is its own field, not Posts.size.
 */
data class PojoMyPosts(
    val UserID: Int,
    val DisplayName: String,
    val ProfilePhoto: String,
    val MembershipTypeID: Int,
    val PostCount: Int,
    val Followers: Int,
    val Following: Int,
    val Posts: List<Post>
)
