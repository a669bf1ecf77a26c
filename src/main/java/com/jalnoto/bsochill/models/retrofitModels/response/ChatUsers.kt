/*
 * Holds one chat contact from a response, mapping PascalCase JSON keys to properties through
 * @SerializedName.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is var, and the data-class equals and hashCode cover all of them, so changing one
 * changes both.
 */
data class ChatUsers(
        @SerializedName("ChannelID") var channelID : Int,
        @SerializedName("ContactTypeID") var contactTypeID : Int,
        @SerializedName("DisplayName") var displayName : String,
        @SerializedName("Location") var location : String,
        @SerializedName("MembershipTypeID") var membershipTypeID : Int,
        @SerializedName("ProfilePhoto") var profilePhoto : String,
        @SerializedName("UserID") var userID : Long,
        @SerializedName("QuickBloxUserID") var quickBloxUserID : Long
)
