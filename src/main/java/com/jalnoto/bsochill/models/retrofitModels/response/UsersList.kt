package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * Object of the unread-posts call: the followed users who have posts not yet seen.
 */
data class UsersList(
    @SerializedName("Users") val users: List<UsersByUnreadPosts>
)
