package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Wrapper carrying a LoginResponse payload alongside the response type ID and message.
 */
data class PojoLoginResponse(
        val ApiResponseTypeID: Int,
        val ApiResponseMessage: String,
        val ApiResponseObject: LoginResponse

)
