/*
 * This is the same envelope as NotificationNewResponse, except that Gson reads the
 * ApiResponseObject array into Notifications items.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class NotificationResponse(
        @SerializedName("ApiResponseTypeID") val apiResponseTypeID:Int,
        @SerializedName("ApiResponseMessage") val apiResponseMessage:String,
        @SerializedName("ApiResponseObject") val apiResponseObject:List<Notifications>
)
