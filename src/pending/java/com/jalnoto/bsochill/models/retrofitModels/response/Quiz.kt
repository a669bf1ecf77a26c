package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Equality compares QuestionID, Question and the whole Answers list element by element.
 */
data class Quiz(
    val QuestionID:Long,
    val Question:String,
    val Answers:List<Answers>
)
