/*
 * Gson maps a local message ID string and a content string from one JSON object onto this class;
 * both stay reassignable.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class MediaResponse
        (
        @SerializedName("LocalMessageID") var localMessageID: String,
        @SerializedName("MessageContent") var messageContent:String
        )
