/*
 * Gson reads a reply whose ApiResponseObject is a single UsersList object rather than a raw array,
 * matching each property to its SerializedName key.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoUsersByUnreadPostsResponse(@SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
                                          @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
                                          @SerializedName("ApiResponseObject") val apiResponseObject: UsersList)
