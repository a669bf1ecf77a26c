/*
 * Pairs a post ID with its isStarsOn flag, plus user, device, app and key fields.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

data class PostStarStatus(
    val PostID: Int,
    val isStarsOn: Boolean,
    val userID: Int,
    val userCredentials: String,
    val membershipTypeID: Int,
    val userDeviceID: Int,
    val appID: String,
    val appVersionID: String,
    val apiKey: String,
)
