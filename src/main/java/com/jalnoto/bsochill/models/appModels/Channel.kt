/*
 * Gson-mapped channel record whose properties read the JSON keys given by SerializedName;
 * channelVideo stays mutable, and each instance can carry a player that is kept out of JSON.
 */
package com.jalnoto.bsochill.models.appModels

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.gson.annotations.SerializedName

data class Channel(
    @SerializedName("ChannelTitle") val channelTitle: String,
    @SerializedName("ChannelDescription") val channelDescription: String,
    @SerializedName("ChannelID") val channelID: Int,
    @SerializedName("ChannelVideo") var channelVideo: String,
    @SerializedName("ChannelThumbnail") val channelThumbnail: String
){
    /**
     * Gson skips transient fields, so the player is never read from or written to JSON; because it
     * is declared in the body, it is also outside equals, hashCode and copy.
     */
    @Transient
    var simpleExoPlayer: SimpleExoPlayer? = null
}
