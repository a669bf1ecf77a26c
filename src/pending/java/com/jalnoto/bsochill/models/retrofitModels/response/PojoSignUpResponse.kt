package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Same envelope as the others, but the payload is a bare Int.
 */
data class PojoSignUpResponse(val ApiResponseTypeID: Int,
                              val ApiResponseMessage: String,
                              val ApiResponseObject: Int)
