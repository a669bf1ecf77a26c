package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * Object of the user search and explore-users calls.
 */
data class SearchLists(
    @SerializedName("Users") val users: List<Users>
)
