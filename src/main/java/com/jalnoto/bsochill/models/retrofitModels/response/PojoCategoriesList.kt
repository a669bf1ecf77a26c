/*
 * Holds three lists from one JSON reply, each typed nullable so callers must handle an absent key.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

data class PojoCategoriesList(
    @SerializedName("Categories") val categories: List<Category>?,
    @SerializedName("Challenges") val challenges: List<Challenges>?,
    @SerializedName("Banners") val banners: List<Banner>?
)
