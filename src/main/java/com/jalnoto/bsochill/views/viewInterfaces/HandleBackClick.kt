/*
 * Declares one callback, onBackClick, that takes no arguments and returns nothing.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface HandleBackClick {
    fun onBackClick()
}
