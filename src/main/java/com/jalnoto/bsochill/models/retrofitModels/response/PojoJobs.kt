/*
 * Wraps the Jobs JSON array, which Gson parses into Jobs items.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoJobs(
        @SerializedName("Jobs") val jobs: List<Jobs>

)
