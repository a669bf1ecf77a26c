/*
 * Declares one callback, getImagePath, that takes a non-null String and returns Unit.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface GetImageFromGrid {
    fun getImagePath(path: String)
}
