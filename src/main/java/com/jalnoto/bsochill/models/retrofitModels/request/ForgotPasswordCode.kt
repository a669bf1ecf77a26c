/*
 * Immutable value holding an email address with app identifiers and an API key.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

data class ForgotPasswordCode(
    val Email: String,

    val AppID: String,

    val AppVersionID: String,
    val ApiKey: String
)
