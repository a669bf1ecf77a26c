/*
 * Holds a Gson-parsed response envelope: a numeric type ID, a message and a PojoCategoriesList
 * payload.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * Gson binds fields by the quoted JSON keys, so Kotlin property names can change without affecting
 * parsing.
 */
data class PojoExploreCategories(
        @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
        @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
        @SerializedName("ApiResponseObject") val apiResponseObject: PojoCategoriesList
)
