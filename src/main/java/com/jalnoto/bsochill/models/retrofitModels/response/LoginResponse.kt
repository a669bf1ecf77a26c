/*
 * Gson maps a login reply onto this class by the PascalCase keys in the annotations. Fields
 * declared var, such as display name, photo, status and notification flag, can be reassigned on
 * the parsed instance, while the key, IDs and username stay fixed.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so Gson builds this without its constructor; the true default
 * then applies only to direct construction, and a missing key leaves it false.
 */
data class LoginResponse(

        @SerializedName("UserAuthenticationKey") val userAuthenticationKey: String,
        @SerializedName("MembershipTypeID") var membershipTypeID: Int,
        @SerializedName("UserID") val userID: Int,
        @SerializedName("UserDeviceID") val userDeviceID: Int,
        @SerializedName("Username") val username: String,
        @SerializedName("DisplayName") var displayName: String,
        @SerializedName("ProfilePhoto") var profilePhoto: String,
        @SerializedName("BackgroundPhoto") val backgroundPhoto: String,
        @SerializedName("Status") var status: String,
        @SerializedName("Location") var location: String,
        @SerializedName("Link") var link: String,
        @SerializedName("IsNotificationsEnabled") var isNotificationsEnabled: Boolean = true,
        @SerializedName("ChatAccessToken") var chatAccessToken: String,
        @SerializedName("IsPrivate") val isPrivate: Boolean,
        @SerializedName("CountryCode") var countryCode: Int,
        @SerializedName("QuickBloxUserID") var quickBloxUserID: Long
)
