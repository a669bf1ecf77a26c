package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Payload is a list of Sounds and may be empty.
 */
data class PojoSoundsResponse(val ApiResponseMessage: String,
                              val ApiResponseTypeID: Int,
                              val ApiResponseObject: List<Sounds>)
