package com.jalnoto.bsochill.models.retrofitModels.response

import com.jalnoto.bsochill.models.appModels.Channel

/**
 * Wraps a list of app-model Channel objects rather than a response type.
 */
data class HomeChannelResponse(val Channels: List<Channel>)
