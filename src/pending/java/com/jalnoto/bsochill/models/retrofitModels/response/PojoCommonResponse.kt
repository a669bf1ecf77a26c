package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Same envelope shape, but ApiResponseObject is a single Int value.
 */
data class PojoCommonResponse (

    val ApiResponseTypeID : Int,
    val ApiResponseMessage : String,
    val ApiResponseObject : Int
)
