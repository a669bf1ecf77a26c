/*
 * Immutable value pairing a contact ID with user, membership, device and app identifiers and an
 * API key.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

data class AcceptChatInvitation(
    val UserContactID: Int,
    val userID: Int,
    val userCredentials: String,
    val membershipTypeID: Int,
    val userDeviceID: Int,
    val appID: String,

    val appVersionID: String,
    val apiKey: String
)
