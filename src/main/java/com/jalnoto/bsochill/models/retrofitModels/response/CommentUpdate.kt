/*
 * Pairs a comment id with its text; with no @SerializedName, any JSON keys match the property
 * names.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

data class CommentUpdate(
    val commentId : Int,
    val commentString : String
)
