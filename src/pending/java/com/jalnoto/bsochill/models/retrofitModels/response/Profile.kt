package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Several fields are var, so an instance can be edited in place; data-class equals and hashCode
 * include them, so edits change equality.
 */
data class Profile(
    val UserID:Int,
    val Username:String,
    var DisplayName:String,
    var ProfilePhoto:String,
    val BackgroundPhoto:String,
    var Status:String,
    var Location:String,
    var Link:String,
    val LastSeenTime:String,
    var MembershipTypeID:Int,
    val Stars:Int,
    var Followers:Int,
    val Uploads:Int,
    val Views:Int,
    val Favorites:Int,
    val Points:Int,
    var Following:Int,
    val FollowerTypeID:Int,
    val ContactTypeID:Int,
    val ChannelID:Int,
    val IsBlocked:Boolean,
    val IsVerified:Boolean,
    val IsVip:Boolean,
    val Level:Int,
    var QuickBloxUserID:Long
)
