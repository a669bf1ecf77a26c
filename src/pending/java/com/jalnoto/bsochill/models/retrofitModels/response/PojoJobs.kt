package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Wrapper holding only the Jobs list; the element type shares the property's name.
 */
data class PojoJobs(
        val Jobs: List<Jobs>

)
