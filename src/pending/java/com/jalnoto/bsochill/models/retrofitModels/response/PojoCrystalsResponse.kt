package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Same envelope shape; the PojoCrystals payload is Parcelable, so it can travel in an Intent.
 */
data class PojoCrystalsResponse (

    val ApiResponseTypeID : Int,
    val ApiResponseMessage : String,
    val ApiResponseObject : PojoCrystals
)
