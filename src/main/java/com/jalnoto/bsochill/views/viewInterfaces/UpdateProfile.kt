/*
 * Declares one callback, updateMyProfile, that takes no arguments and returns Unit.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface UpdateProfile {
    fun updateMyProfile()
}
