package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Same envelope as NotificationNewResponse, but its list holds the Notifications shape.
 */
data class NotificationResponse(
        val ApiResponseTypeID:Int,
        val ApiResponseMessage:String,
        val ApiResponseObject:List<Notifications>
)
