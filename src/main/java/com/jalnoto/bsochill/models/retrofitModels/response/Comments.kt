package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * The response's keys keep their capitalisation through @SerializedName.
 */
data class Comments(
        @SerializedName("CommentID") val commentID: Int,
        @SerializedName("CommentParentID") val commentParentID: Int,
        @SerializedName("PostID") val postID: Int,
        @SerializedName("SenderUserID") val senderUserID: Int,
        @SerializedName("CommentText") val commentText: String,
        @SerializedName("CommentDate") val commentDate: String,
        @SerializedName("DisplayName") val displayName: String,
        @SerializedName("ProfilePhoto") val profilePhoto: String,
        @SerializedName("Replies") val replies: Int,
        @SerializedName("Favorites") val favorites: Int,
        @SerializedName("CommentFormattedDate") val commentFormattedDate: String
)
