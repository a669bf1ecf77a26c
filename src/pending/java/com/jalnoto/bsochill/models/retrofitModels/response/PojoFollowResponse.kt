package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Payload is a bare list of Users, not a wrapper object.
 */
data class PojoFollowResponse(
        val ApiResponseTypeID: Int,
        val ApiResponseMessage: String,
        val ApiResponseObject: List<Users>
)
