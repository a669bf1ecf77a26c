package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Wraps a list of NotificationsNew. Property names mirror the response keys, so keep their casing.
 */
data class NotificationNewResponse(
        val ApiResponseTypeID:Int,
        val ApiResponseMessage:String,
        val ApiResponseObject:List<NotificationsNew>
)
