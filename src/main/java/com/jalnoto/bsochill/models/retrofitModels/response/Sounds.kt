package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * A sound from the library; soundURL is the file to download, soundArt its cover image.
 */
data class Sounds(
    @SerializedName("SoundID") val soundID: Int,
    @SerializedName("SoundName") val soundName: String,
    @SerializedName("ArtistName") val artistName: String,
    @SerializedName("SoundArt") val soundArt: String,
    @SerializedName("SoundURL") val soundURL: String
)
