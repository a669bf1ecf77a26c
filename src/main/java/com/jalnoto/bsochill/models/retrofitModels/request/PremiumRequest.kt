/*
 * Bundles a receipt string and an integer item ID with user, membership, device, app and API key
 * values into one immutable data class.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

data class PremiumRequest(
        val receipt: String,
        val itemId: Int,
        val userID: Int,
        val userCredentials: String,
        val membershipTypeID: Int,
        val userDeviceID: Int,
        val appID: String,
        val appVersionID: String,
        val apiKey: String

        )
