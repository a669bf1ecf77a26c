package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Banners is non-null here, whereas PojoCategoriesList declares the same list nullable.
 */
data class PojoBannerList(
    val Banners: List<Banner>
)
