package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Unlike Notifications, this carries NotificationTypeID, sender and receiver user IDs, and parent
 * and child IDs instead of ActionTypeID and PostUserID.
 */
data class NotificationsNew(
        val NotificationID:Int,
        val NotificationActionText:String,
        val NotificationDetailText:String,
        val NotificationDate:String,
        val DisplayName:String,
        val ProfilePhoto:String,
        val PostPreviewImage:String,
        val NotificationTypeID:Int,
        val ReceiverUserID:Int,
        val SenderUserID:Int,
        val NotificationUponParentID:Int,
        val NotificationUponChildID:Int
)
