package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * All three lists are nullable, so callers must handle each one being absent.
 */
data class PojoCategoriesList(
    val Categories: List<Category>?,
    val Challenges: List<Challenges>?,
    val Banners: List<Banner>?
)
