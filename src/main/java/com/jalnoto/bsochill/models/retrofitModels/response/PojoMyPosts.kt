/*
 * Carries one user's profile counts together with that user's posts, filled in by Gson from the
 * JSON keys named in each @SerializedName.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * Gson does not call this constructor, so a key missing from the JSON leaves its field null or
 * zero, whatever the Kotlin type says.
 */
data class PojoMyPosts(
    @SerializedName("UserID") val userID: Int,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("ProfilePhoto") val profilePhoto: String,
    @SerializedName("MembershipTypeID") val membershipTypeID: Int,
    @SerializedName("PostCount") val postCount: Int,
    @SerializedName("Followers") val followers: Int,
    @SerializedName("Following") val following: Int,
    @SerializedName("Posts") val posts: List<Post>
)
