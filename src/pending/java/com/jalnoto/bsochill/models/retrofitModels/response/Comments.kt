package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Property names keep the capitalisation of the response's keys, since they are matched by name.
 */
data class Comments(
        val CommentID: Int,
        val CommentParentID: Int,
        val PostID: Int,
        val SenderUserID: Int,
        val CommentText: String,
        val CommentDate: String,
        val DisplayName: String,
        val ProfilePhoto: String,
        val Replies: Int,
        val Favorites: Int,
        val CommentFormattedDate: String
)
