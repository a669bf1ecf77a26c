/*
 * Wraps the channel list that Gson parses from the response's Channels key.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

import com.jalnoto.bsochill.models.appModels.Channel

data class HomeChannelResponse(@SerializedName("Channels") val channels: List<Channel>)
