/*
 * Describes one challenge from a JSON response, with Gson binding each key to a property through
 * SerializedName; the UserID, DisplayName and ProfilePhoto fields sit beside the challenge fields
 * in the same flat record.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class Challenges(
    @SerializedName("ChallengeID") val challengeID: Int,
    @SerializedName("ChallengeTitle") val challengeTitle: String,
    @SerializedName("ChallengeDescription") val challengeDescription: String,
    @SerializedName("ChallengeImage") val challengeImage: String,
    @SerializedName("EntryCount") val entryCount: Int,
    @SerializedName("ChallengeEndDate") val challengeEndDate: String,
    @SerializedName("ChallengeReward") val challengeReward: String,
    @SerializedName("ChallengeRules") val challengeRules: String,
    @SerializedName("UserID") val userID: Int,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("ProfilePhoto") val profilePhoto: String,
    @SerializedName("ChallengeTypeID") val challengeTypeID: String
)
