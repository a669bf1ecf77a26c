package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * The payload is a non-null list of ChatUsers inside the standard envelope.
 */
data class PojoChatRequestResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: List<ChatUsers>
)
