/*
 * Declares one callback, updateList, that takes no arguments and returns nothing.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface UpdateContactList {
    fun updateList()
}
