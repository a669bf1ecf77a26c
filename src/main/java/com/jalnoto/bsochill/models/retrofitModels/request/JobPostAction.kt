/*
 * Groups the values for one action, meaning who acted, upon what and when, with the same user,
 * device and app fields as JobPost, in an immutable data class.
 */
package com.jalnoto.bsochill.models.retrofitModels.request

/**
 * The three capitalised properties keep their names as written, and declaration order fixes the
 * component1 to component14 order used in destructuring.
 */
data class JobPostAction (val ActionTypeID: Int,
                          val ActionByUserID: Long,
                          val ActionUponID: Long,
                          val userID: Long,
                          val userCredentials: String,
                          val membershipTypeID: Int,
                          val userDeviceID: Long,
                          val appID: Int,
                          val appVersionID: Int,
                          val apiKey: String,
                          val actionTrackingID: Long,
                          val actionOriginIP: String,
                          val actionDate: Long,
                          val actionDuration: Int)
