/*
 * Declares one callback, loadMoreItems, that takes no arguments and returns Unit to its caller.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface LoadMoreInterface {
    fun loadMoreItems()
}
