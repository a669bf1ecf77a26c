package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Payload is PojoGameList, so the games sit one level deeper.
 */
data class PojoGamesResponse(
        val ApiResponseTypeID: Int,
        val ApiResponseMessage: String,
        val ApiResponseObject: PojoGameList
)
