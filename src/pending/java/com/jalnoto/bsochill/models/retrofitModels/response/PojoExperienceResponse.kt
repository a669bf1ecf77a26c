package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * This has the same response shape as PojoEarningResponse, but carries a PojoExperience.
 */
data class PojoExperienceResponse (
    val ApiResponseTypeID: Int,
    val ApiResponseMessage: String,
    val ApiResponseObject: PojoExperience
        )
