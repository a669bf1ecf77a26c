/*
 * Declares one callback, addMore, that takes no arguments and returns nothing.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface AddMoreFiles{
    fun addMore()
}
