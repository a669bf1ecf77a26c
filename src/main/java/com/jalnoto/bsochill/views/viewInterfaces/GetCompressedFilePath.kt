/*
 * Declares one callback, compressedString, that takes a non-null String path and returns Unit.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface GetCompressedFilePath {
    fun compressedString(path: String)
}
