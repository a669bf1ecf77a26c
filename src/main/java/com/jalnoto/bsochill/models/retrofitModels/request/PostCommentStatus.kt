package com.jalnoto.bsochill.models.retrofitModels.request

// For Post Comment: on-off
data class PostCommentStatus(
    val PostID: Int,
    val isCommentsOn: Boolean,
    val userID: Int,
    val userCredentials: String,
    val membershipTypeID: Int,
    val userDeviceID: Int,
    val appID: String,
    val appVersionID: String,
    val apiKey: String,
)
