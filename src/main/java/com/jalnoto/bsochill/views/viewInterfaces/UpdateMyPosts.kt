/*
 * Declares one callback that carries an Int position, an Int action and a non-null Post.
 */
package com.jalnoto.bsochill.views.viewInterfaces

import com.jalnoto.bsochill.models.retrofitModels.response.Post

interface UpdateMyPosts {
    fun updatePostList(position: Int, action: Int, post: Post)
}
