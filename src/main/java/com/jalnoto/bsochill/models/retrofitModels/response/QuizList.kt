/*
 * Pairs a list of quiz questions with a score that is decoded as a String, not a number.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class QuizList(
    @SerializedName("Score") val score:String,
    @SerializedName("Quiz") val quiz:List<Quiz>
)
