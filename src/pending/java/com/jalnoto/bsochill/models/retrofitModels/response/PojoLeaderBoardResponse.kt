package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Unlike the other wrappers, the payload here is a list, not one object.
 */
data class PojoLeaderBoardResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: List<LeaderBoardModel>
)
