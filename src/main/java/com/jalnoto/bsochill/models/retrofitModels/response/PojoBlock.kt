/*
 * Wraps the JSON "Users" array as a list; PojoBlockResponse nests it.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoBlock(
    @SerializedName("Users") val users: List<Users>
)
