package com.jalnoto.bsochill.models.retrofitModels.response

/**
 * Object of Chat/CreateMessage. The callers hand it on without reading any field.
 */
class SentResponse
