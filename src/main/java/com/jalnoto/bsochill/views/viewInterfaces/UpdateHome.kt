/*
 * Declares one callback, updateHome, that takes no arguments and returns Unit.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface UpdateHome {
    fun updateHome()
}
