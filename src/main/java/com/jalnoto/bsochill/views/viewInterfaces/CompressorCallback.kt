/*
 * Returns a compressor's output path, which may be null, to the caller.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface CompressorCallback {
    fun onCompressorFinished(path: String?)
}
