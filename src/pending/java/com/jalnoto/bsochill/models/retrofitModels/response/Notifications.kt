package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * One notification entry, typed by ActionTypeID and tied to a post owner through PostUserID.
 */
data class Notifications(
        val NotificationID:Int,
        val NotificationActionText:String,
        val NotificationDetailText:String,
        val NotificationDate:String,
        val DisplayName:String,
        val ProfilePhoto:String,
        val PostPreviewImage:String,
        val ActionTypeID:Int,
        val PostUserID:Int
)
