/*
 * Gson maps a jobs reply envelope onto this class: a numeric type ID, a message string and a
 * PojoJobs payload.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class JobsResponses(

        @SerializedName("ApiResponseTypeID") val apiResponseTypeID: Int,
        @SerializedName("ApiResponseMessage") val apiResponseMessage: String,
        @SerializedName("ApiResponseObject") val apiResponseObject: PojoJobs
)
