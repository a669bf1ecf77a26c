package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Same envelope fields as the notification responses, but ApiResponseObject is a plain String.
 */
data class PojoActionResponse(
        val ApiResponseTypeID:Int,
        val ApiResponseMessage:String,
        val ApiResponseObject:String
)
