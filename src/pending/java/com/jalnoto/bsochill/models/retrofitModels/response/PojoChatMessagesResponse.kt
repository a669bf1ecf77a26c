package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Message comes before type ID here, so positional construction differs from
 * PojoChatRequestResponse.
 */
data class PojoChatMessagesResponse(
    val ApiResponseMessage: String,
    val ApiResponseTypeID: Int,
    val ApiResponseObject: List<ChatMessage>
)
