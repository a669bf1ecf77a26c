package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Payload is a UsersList wrapper, not a bare list like sounds.
 */
data class PojoUsersByUnreadPostsResponse(val ApiResponseTypeID: Int,
                                          val ApiResponseMessage: String,
                                          val ApiResponseObject: UsersList)
