/*
 * Groups a passcode, its tracking GUID, email and password with device and app values; its
 * property names are capitalised, unlike the neighbouring request classes.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

data class UpdateFpPassword(
    val PasscodeTrackingGUID: String,
    val Passcode: String,
    val Email: String,
    val Password: String,
    val UserDeviceIdentifierID: String,
    val DeviceTypeID: String,
    val AppID: String,
    val AppVersionID: String,
    val ApiKey: String
)
