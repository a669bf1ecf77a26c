/*
 * Wraps the JobBids JSON array, which Gson parses into JobBid items.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoJobBid(
        @SerializedName("JobBids") val jobBids: List<JobBid>

)
