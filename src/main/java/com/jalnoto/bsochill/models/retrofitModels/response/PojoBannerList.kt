/*
 * Wraps the JSON "Banners" array as a Gson-mapped list of Banner.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoBannerList(
    @SerializedName("Banners") val banners: List<Banner>
)
