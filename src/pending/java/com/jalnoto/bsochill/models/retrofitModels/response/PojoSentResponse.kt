package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Message precedes type ID here, so destructuring order differs from sibling responses.
 */
data class PojoSentResponse(val ApiResponseMessage: String,
                            val ApiResponseTypeID: Int,

                            val ApiResponseObject : SentResponse)
