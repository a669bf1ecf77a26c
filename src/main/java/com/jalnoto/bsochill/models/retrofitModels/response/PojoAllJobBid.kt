/*
 * Wraps the JSON "JobBids" array as a Gson-mapped list of AllJobBid.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoAllJobBid(
    @SerializedName("JobBids") val jobBids: List<AllJobBid>
)
