package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Payload is only a Boolean, with no object to unpack.
 */
data class PojoValidateFPCode(val ApiResponseTypeID: Int,
                              val ApiResponseMessage: String,
                              val ApiResponseObject: Boolean)
