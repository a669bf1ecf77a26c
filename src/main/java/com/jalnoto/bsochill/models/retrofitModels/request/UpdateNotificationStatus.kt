/*
 * Carries a Boolean notifications flag plus user, membership, device, app and API key values; the
 * generated copy() changes one field without mutating the original.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

data class UpdateNotificationStatus(
        val isNotificationsEnabled: Boolean,
        val userID: Int,
        val userCredentials: String,
        val membershipTypeID: Int,
        val userDeviceID: Int,
        val appID: String,
        val appVersionID: String,
        val apiKey: String
)
