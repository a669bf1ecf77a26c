package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * A sponsored job. isSelected is the list's own mark after a bid and never travels.
 */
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
    @SerializedName("IsBidded") val isBidded: Boolean,
    @SerializedName("IsFavorited") var isFavorited: Boolean
) {
    var isSelected = false
}
