package com.jalnoto.bsochill.models.appModels

import com.jalnoto.bsochill.models.retrofitModels.response.Post

/**
 * Event from the post details screen: actionID was done on the post at position of the list that
 * opened it.
 */
data class PojoUpdatePostAction(val position: Int, val actionID: Int, val post: Post)
