/*
 * Declares one callback, updateCounter, that takes no arguments and returns Unit.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface UpdatePositionCounter {
    fun updateCounter()
}
