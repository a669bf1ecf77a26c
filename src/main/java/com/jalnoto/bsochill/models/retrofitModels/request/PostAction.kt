/*
 * Holds a shorter action record than JobPostAction, with Int identifiers and String appID and
 * appVersionID in place of its Long and Int types.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

data class PostAction(
    val ActionTypeID: Int,
    val ActionByUserID: Int,
    val ActionUponID: Int,
    val userID: Int,
    val userCredentials: String,
    val membershipTypeID: Int,
    val userDeviceID: Int,
    val appID: String,
    val appVersionID: String,
    val apiKey: String,
    val actionDuration: Int
    )
