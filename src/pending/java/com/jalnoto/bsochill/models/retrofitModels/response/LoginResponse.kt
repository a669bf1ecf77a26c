package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Only the var fields can change after construction; the key and user IDs are fixed.
 */
data class LoginResponse(

        val UserAuthenticationKey: String,
        var MembershipTypeID: Int,
        val UserID: Int,
        val UserDeviceID: Int,
        val Username: String,
        var DisplayName: String,
        var ProfilePhoto: String,
        val BackgroundPhoto: String,
        var Status: String,
        var Location: String,
        var Link: String,
        var IsNotificationsEnabled: Boolean = true,
        var ChatAccessToken: String,
        val IsPrivate: Boolean,
        var CountryCode: Int,
        var QuickBloxUserID: Long
)
