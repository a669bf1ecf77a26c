package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Equality and copy() cover the type ID, the message and the PojoJobs payload.
 */
data class JobsResponses(

        val ApiResponseTypeID: Int,
        val ApiResponseMessage: String,
        val ApiResponseObject: PojoJobs
)
