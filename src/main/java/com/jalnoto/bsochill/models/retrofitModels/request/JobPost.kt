/*
 * Holds one immutable set of user, device, app and bid values, with no behavior beyond what a
 * Kotlin data class generates.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

/**
 * All eleven properties are non-null with no defaults, so every value must be given at
 * construction; equality and copy cover each one.
 */
data class JobPost  (val userID: Long,
                     val userCredentials: String,
                     val membershipTypeID: Int,
                     val userDeviceID: Long,
                     val appID: Int,
                     val appVersionID: Int,
                     val apiKey: String,
                     val bidProposal: String,
                     val bidAmount: Int,
                     val bidDays: Int,
                     val jobID: Long)
