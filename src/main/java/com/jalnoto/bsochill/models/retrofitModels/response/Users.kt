package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * A user row in follow, block, search, like and tag lists. followerTypeID 0 means not followed;
 * userSubscriptionID is the paging cursor of follower lists. isTagged is the tag picker's own
 * mark and never travels.
 */
data class Users(
    @SerializedName("UserID") val userID: Int,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("ProfilePhoto") val profilePhoto: String,
    @SerializedName("Status") val status: String,
    @SerializedName("Location") val location: String,
    @SerializedName("FollowerTypeID") var followerTypeID: Int,
    @SerializedName("UserSubscriptionID") val userSubscriptionID: Int
) {
    var isTagged = false
}
