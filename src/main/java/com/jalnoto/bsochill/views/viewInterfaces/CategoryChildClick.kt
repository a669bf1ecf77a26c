/*
 * Declares one callback, onChildClick, that takes no arguments; implementers supply all its
 * behavior.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface CategoryChildClick {
    fun onChildClick()
}
