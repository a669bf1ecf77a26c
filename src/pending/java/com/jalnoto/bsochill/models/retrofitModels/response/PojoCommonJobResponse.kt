package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Same envelope shape, but ApiResponseObject is a single Boolean result.
 */
data class PojoCommonJobResponse (

    val ApiResponseTypeID : Int,
    val ApiResponseMessage : String,
    val ApiResponseObject : Boolean
)
