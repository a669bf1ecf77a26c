/*
 * Describes one category as it arrives in a JSON response, with Gson mapping each capitalized key
 * onto a property by its SerializedName.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

/**
 * Posts nests the category's posts inside the same record.
 */
data class Category(
    @SerializedName("CategoryID") val categoryID: Int,
    @SerializedName("CategoryTitle") val categoryTitle: String,
    @SerializedName("CategoryDescription") val categoryDescription: String,
    @SerializedName("CategoryImage") val categoryImage: String,
    @SerializedName("PostCount") val postCount: Int,
    @SerializedName("CategoryStartDate") val categoryStartDate : String,
    @SerializedName("Posts") val posts: List<Post>
)
