/*
 * Hands back one path that is never null through onTrimSave.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface SaveTrimListener {
    fun onTrimSave(path: String)
}
