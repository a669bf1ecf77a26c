/*
 * Holds one quiz question, with its ID, its text and its list of Answers entries, decoded by Gson.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class Quiz(
    @SerializedName("QuestionID") val questionID:Long,
    @SerializedName("Question") val question:String,
    @SerializedName("Answers") val answers:List<Answers>
)
