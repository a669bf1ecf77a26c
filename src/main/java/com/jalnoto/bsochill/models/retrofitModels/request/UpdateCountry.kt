/*
 * Carries an integer countryCode together with user, membership, device, app and API key values,
 * all read-only properties.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

data class UpdateCountry(
    val countryCode: Int,
    val userID: Int,
    val userCredentials: String,
    val membershipTypeID: Int,
    val userDeviceID: Int,
    val appID: String,
    val appVersionID: String,
    val apiKey: String
)
