package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * One choice of a quiz question.
 */
data class Answers(
    @SerializedName("AnswerID") val answerID: Int,
    @SerializedName("Answer") val answer: String
)
