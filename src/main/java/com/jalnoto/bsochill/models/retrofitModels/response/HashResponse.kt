/*
 * Wraps the hashtag list Gson parses from the Hashtags key.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class HashResponse(
        @SerializedName("Hashtags") val hashtags: List<HashTags>
)
