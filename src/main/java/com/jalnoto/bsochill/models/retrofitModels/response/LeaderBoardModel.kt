/*
 * Gson fills one leaderboard entry per JSON object, matching each PascalCase key to a field;
 * Points arrives as a Double while Level is an Int.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class LeaderBoardModel(
        @SerializedName("UserID") val userID: Int,
        @SerializedName("ProfilePhoto") val profilePhoto: String,
        @SerializedName("DisplayName") val displayName: String,
        @SerializedName("Points") val points: Double,
        @SerializedName("Level") val level: Int,
        @SerializedName("Location") val location: String
)
