package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Wraps the list carried under the Hashtags key.
 */
data class HashResponse(
        val Hashtags: List<HashTags>
)
