package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * The payload holds one MediaResponse, not a list, paired with a type ID and message.
 */
data class MessageMediaResponse(

        val ApiResponseMessage: String,
        val ApiResponseTypeID: Int,
        val ApiResponseObject: MediaResponse
)
