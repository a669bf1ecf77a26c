package com.jalnoto.bsochill.models.retrofitModels.request

/**
 * Only the identity set: the server assigns the chat user id and returns it.
 */
data class UpdateQuickbloxUserID(
    val userID: Int,
    val userCredentials: String,
    val membershipTypeID: Int,
    val userDeviceID: Int,
    val appID: String,
    val appVersionID: String,
    val apiKey: String
)
