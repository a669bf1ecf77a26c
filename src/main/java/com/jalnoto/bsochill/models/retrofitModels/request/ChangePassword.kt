/*
 * Immutable value carrying the current and new password strings alongside user, membership, device
 * and app identifiers and an API key.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

data class ChangePassword(
    val CurrentPassword: String,
    val NewPassword: String,
    val userID: Int,
    val userCredentials: String,
    val membershipTypeID: Int,
    val userDeviceID: Int,

    val DeviceTypeID: String,
    val appID: String,

    val appVersionID: String,
    val apiKey: String
)
