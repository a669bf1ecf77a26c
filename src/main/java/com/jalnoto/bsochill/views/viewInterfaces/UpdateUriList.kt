/*
 * Declares one callback, deleteUri, that passes a single Int position and returns nothing.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface UpdateUriList {
    fun deleteUri(position: Int)
}
