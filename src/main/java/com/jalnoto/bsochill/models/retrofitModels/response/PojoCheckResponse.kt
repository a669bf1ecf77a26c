/*
 * Mutable holder for a status code plus an optional error id, message, exception and throwable.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

data class PojoCheckResponse(
    var status: Int,
    var errorId: Int?,
    var errorString: String?,
    var exception: Exception?,
    var throwable: Throwable?
)
