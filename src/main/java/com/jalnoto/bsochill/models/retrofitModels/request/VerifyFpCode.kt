package com.jalnoto.bsochill.models.retrofitModels.request

/**
 * Checks the emailed passcode against the tracking GUID that SendPasswordChangePasscode returned.
 */
data class VerifyFpCode(
    val PasscodeTrackingGUID: String,
    val Passcode: String,
    val Email: String,
    val AppID: String,
    val AppVersionID: String,
    val ApiKey: String
)
