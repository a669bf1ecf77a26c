package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * ChallengeTypeID is a String, unlike the Int ID fields here.
 */
data class Challenges(
    val ChallengeID: Int,
    val ChallengeTitle: String,
    val ChallengeDescription: String,
    val ChallengeImage: String,
    val EntryCount: Int,
    val ChallengeEndDate: String,
    val ChallengeReward: String,
    val ChallengeRules: String,
    val UserID: Int,
    val DisplayName: String,
    val ProfilePhoto: String,
    val ChallengeTypeID: String
)
