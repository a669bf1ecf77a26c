package com.jalnoto.bsochill.models.appModels

import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Equality, hashing and copy use only the five constructor fields, never the player.
 */
data class Channel(
    val channelTitle: String,
    val channelDescription: String,
    val channelID: Int,
    var channelVideo: String,
    val channelThumbnail: String
){
    /**
     * Transient keeps the player out of Java serialization of this object.
     */
    @Transient
    var simpleExoPlayer: SimpleExoPlayer? = null
}
