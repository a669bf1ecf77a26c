package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.android.exoplayer2.SimpleExoPlayer

data class Game(
        val GameID: Int,
        val GameImage: String,
        val GameName: String,

        val GameDescription: String,
        val GameThumbnail: String,
        val GameVideo: String
) {
    /**
     * Playback state kept on the item. It is transient, so it is not serialized with the response
     * fields.
     */
    @Transient
    var simpleExoPlayer: SimpleExoPlayer? = null
}
