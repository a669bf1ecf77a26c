package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Points is a Double, so fractional scores are kept; Level is a whole number.
 */
data class LeaderBoardModel(
        val UserID: Int,
        val ProfilePhoto: String,
        val DisplayName: String,
        val Points: Double,
        val Level: Int,
        val Location: String
)
