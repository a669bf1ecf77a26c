/*
 * Holds one user's profile as decoded by Gson from a JSON response. Each property is bound by
 * @SerializedName to a capitalized JSON key, so a Kotlin property can be renamed without breaking
 * decoding.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * The var properties can be changed in place after decoding, and the val ones cannot. Because
 * there is no no-arg constructor, Gson skips Kotlin null checks, so a missing key leaves a String
 * null and a number zero.
 */
data class Profile(
    @SerializedName("UserID") val userID:Int,
    @SerializedName("Username") val username:String,
    @SerializedName("DisplayName") var displayName:String,
    @SerializedName("ProfilePhoto") var profilePhoto:String,
    @SerializedName("BackgroundPhoto") val backgroundPhoto:String,
    @SerializedName("Status") var status:String,
    @SerializedName("Location") var location:String,
    @SerializedName("Link") var link:String,
    @SerializedName("LastSeenTime") val lastSeenTime:String,
    @SerializedName("MembershipTypeID") var membershipTypeID:Int,
    @SerializedName("Stars") val stars:Int,
    @SerializedName("Followers") var followers:Int,
    @SerializedName("Uploads") val uploads:Int,
    @SerializedName("Views") val views:Int,
    @SerializedName("Favorites") val favorites:Int,
    @SerializedName("Points") val points:Int,
    @SerializedName("Following") var following:Int,
    @SerializedName("FollowerTypeID") val followerTypeID:Int,
    @SerializedName("ContactTypeID") val contactTypeID:Int,
    @SerializedName("ChannelID") val channelID:Int,
    @SerializedName("IsBlocked") val isBlocked:Boolean,
    @SerializedName("IsVerified") val isVerified:Boolean,
    @SerializedName("IsVip") val isVip:Boolean,
    @SerializedName("Level") val level:Int,
    @SerializedName("QuickBloxUserID") var quickBloxUserID:Long
)
