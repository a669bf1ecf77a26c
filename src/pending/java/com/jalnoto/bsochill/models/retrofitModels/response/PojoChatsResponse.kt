package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Field order matches PojoChatMessagesResponse, with message first, unlike the ID-first envelopes.
 */
data class PojoChatsResponse(
    val ApiResponseMessage: String,
    val ApiResponseTypeID: Int,
    val ApiResponseObject: List<ChatChannels>
)
