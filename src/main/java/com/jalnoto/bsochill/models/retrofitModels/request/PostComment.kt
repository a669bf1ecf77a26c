/*
 * Bundles comment text, post ID and parent comment ID with user, device, app and key fields.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

data class PostComment(
    val commentText: String,
    val postID: Int,
    val commentParentID: Int,
    val userID: Int,
    val userCredentials: String,
    val membershipTypeID: Int,
    val userDeviceID: Int,
    val appID: String,
    val appVersionID: String,
    val apiKey: String,
)
