package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Shared response envelope; here ApiResponseObject holds the list of Comments.
 */
data class PojoCommentsResponse (

    val ApiResponseTypeID : Int,
    val ApiResponseMessage : String,
    val ApiResponseObject : List<Comments>
)
