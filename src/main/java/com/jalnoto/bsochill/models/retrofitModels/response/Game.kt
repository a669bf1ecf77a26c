/*
 * Holds one game parsed by Gson from a response, plus a player slot that is not part of the JSON.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

import com.google.android.exoplayer2.SimpleExoPlayer

data class Game(
        @SerializedName("GameID") val gameID: Int,
        @SerializedName("GameImage") val gameImage: String,
        @SerializedName("GameName") val gameName: String,

        @SerializedName("GameDescription") val gameDescription: String,
        @SerializedName("GameThumbnail") val gameThumbnail: String,
        @SerializedName("GameVideo") val gameVideo: String
) {
    /**
     * Gson skips transient fields, so this stays null after parsing until other code sets it.
     */
    @Transient
    var simpleExoPlayer: SimpleExoPlayer? = null
}
