/*
 * Declares one callback, openProfile, that receives a single Int profileId and returns nothing.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface OpenFeedsProfile {
    fun openProfile(profileId: Int)
}
