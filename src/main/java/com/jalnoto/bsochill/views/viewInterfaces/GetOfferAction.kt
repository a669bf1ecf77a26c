/*
 * Declares one callback that passes a single Int action and returns nothing.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface GetOfferAction {
    fun offerAction(action: Int)
}
