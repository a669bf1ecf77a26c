/*
 * Holds only a list of Post entries, which Gson reads from the JSON key Posts.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoPostList(
    @SerializedName("Posts") val posts: List<Post>
)
