/*
 * Gson maps the three JSON envelope keys onto these properties and reads the payload as a list of
 * NotificationsNew items.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class NotificationNewResponse(
        @SerializedName("ApiResponseTypeID") val apiResponseTypeID:Int,
        @SerializedName("ApiResponseMessage") val apiResponseMessage:String,
        @SerializedName("ApiResponseObject") val apiResponseObject:List<NotificationsNew>
)
