/*
 * Declares one callback that passes a single Int count and returns nothing.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface UpdateComment {
    fun updateCount(count: Int)
}
