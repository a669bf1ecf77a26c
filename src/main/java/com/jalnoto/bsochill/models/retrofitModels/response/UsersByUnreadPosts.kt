package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * A followed user with unread posts; postPreviewImage is the newest unread one.
 */
data class UsersByUnreadPosts(
    @SerializedName("UserID") val userID: Long,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("ProfilePhoto") val profilePhoto: String,
    @SerializedName("PostPreviewImage") val postPreviewImage: String,
    @SerializedName("IsVerified") val isVerified: Boolean,
    @SerializedName("IsVip") val isVip: Boolean
)
