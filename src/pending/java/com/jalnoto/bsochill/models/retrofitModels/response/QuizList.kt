package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Score is held as a String, so arithmetic needs parsing first.
 */
data class QuizList(
    val Score:String,
    val Quiz:List<Quiz>
)
