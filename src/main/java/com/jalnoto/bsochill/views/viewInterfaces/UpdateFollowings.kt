/*
 * Declares one callback that passes a single Int action to its implementer.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface UpdateFollowings {
    fun updateAction(action: Int)
}
