package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Three post feeds arrive together in one response, each as its own list.
 */
data class HomeResponse(
        val ForYouPosts: List<Post>,
        val FollowingPosts: List<Post>,
        val TrendingPosts: List<Post>
)
