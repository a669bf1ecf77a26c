/*
 * Holds one notification entry that Gson fills from JSON, with the same first seven keys as
 * Notifications plus type, receiver, sender and two reference ids.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class NotificationsNew(
        @SerializedName("NotificationID") val notificationID:Int,
        @SerializedName("NotificationActionText") val notificationActionText:String,
        @SerializedName("NotificationDetailText") val notificationDetailText:String,
        @SerializedName("NotificationDate") val notificationDate:String,
        @SerializedName("DisplayName") val displayName:String,
        @SerializedName("ProfilePhoto") val profilePhoto:String,
        @SerializedName("PostPreviewImage") val postPreviewImage:String,
        @SerializedName("NotificationTypeID") val notificationTypeID:Int,
        @SerializedName("ReceiverUserID") val receiverUserID:Int,
        @SerializedName("SenderUserID") val senderUserID:Int,
        @SerializedName("NotificationUponParentID") val notificationUponParentID:Int,
        @SerializedName("NotificationUponChildID") val notificationUponChildID:Int
)
