package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Same envelope as the other responses; ApiResponseObject holds a QuizList.
 */
data class PojoQuizResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: QuizList
)
