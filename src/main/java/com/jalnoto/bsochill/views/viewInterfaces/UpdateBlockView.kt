/*
 * Declares one callback, updateView, that takes no arguments and returns Unit.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface UpdateBlockView {
    fun updateView()
}
