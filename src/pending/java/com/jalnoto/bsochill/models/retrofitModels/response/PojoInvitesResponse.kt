package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Wrapper for the invites call; its payload is the parcelable PojoInvites.
 */
data class PojoInvitesResponse(
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: PojoInvites
)
