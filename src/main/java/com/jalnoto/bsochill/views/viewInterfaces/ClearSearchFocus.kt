/*
 * Declares one callback, removeFocus, that takes no arguments and returns nothing.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface ClearSearchFocus {
    fun removeFocus()
}
