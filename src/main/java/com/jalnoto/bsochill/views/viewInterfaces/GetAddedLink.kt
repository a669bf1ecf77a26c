/*
 * Declares one callback that receives a non-null String named addedLink and returns Unit.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface GetAddedLink {
    fun onAddedLink(addedLink: String)
}
