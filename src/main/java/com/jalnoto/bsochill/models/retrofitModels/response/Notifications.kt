/*
 * Holds one notification entry that Gson fills from a JSON object, matching each property to the
 * capitalised key named in its annotation.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class Notifications(
        @SerializedName("NotificationID") val notificationID:Int,
        @SerializedName("NotificationActionText") val notificationActionText:String,
        @SerializedName("NotificationDetailText") val notificationDetailText:String,
        @SerializedName("NotificationDate") val notificationDate:String,
        @SerializedName("DisplayName") val displayName:String,
        @SerializedName("ProfilePhoto") val profilePhoto:String,
        @SerializedName("PostPreviewImage") val postPreviewImage:String,
        @SerializedName("ActionTypeID") val actionTypeID:Int,
        @SerializedName("PostUserID") val postUserID:Int
)
