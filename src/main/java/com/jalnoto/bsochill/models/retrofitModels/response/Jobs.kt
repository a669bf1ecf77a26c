package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/** A sponsored job; isBidded is also set by the list once the user's bid is sent. */
data class Jobs(
    @SerializedName("JobID") val jobID: Long,
    @SerializedName("UserID") val userID: Int,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("ProfilePhoto") val profilePhoto: String,
    @SerializedName("Location") val location: String,
    @SerializedName("Thumbnail") val thumbnail: String,
    @SerializedName("Title") val title: String,
    @SerializedName("Description") val description: String,
    @SerializedName("Budget") val budget: Int,
    @SerializedName("IsBidded") var isBidded: Boolean,
    @SerializedName("IsFavorited") var isFavorited: Boolean
)
