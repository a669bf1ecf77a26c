/*
 * EditImageFragment calls it with the absolute path of the saved JPEG.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface SaveImageListener {
    fun onSave(path: String)
}
