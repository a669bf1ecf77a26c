/*
 * Declares one callback that takes a non-null String path and returns Unit.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface GetCompressedFile {
    fun getCompressedPath(compressedPath: String)
}
