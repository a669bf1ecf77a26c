/*
 * Carries the home response's three post lists, each parsed by Gson from its own key.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class HomeResponse(
        @SerializedName("ForYouPosts") val forYouPosts: List<Post>,
        @SerializedName("FollowingPosts") val followingPosts: List<Post>,
        @SerializedName("TrendingPosts") val trendingPosts: List<Post>
)
