package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Unlike the Int IDs elsewhere, LocalMessageID is a String; equality compares both fields.
 */
data class MediaResponse
        (
        var LocalMessageID: String,
        var MessageContent:String
        )
