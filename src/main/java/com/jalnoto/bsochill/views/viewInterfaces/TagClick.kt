/*
 * Declares one callback that takes a CharSequence tag, so any CharSequence, including a String, is
 * accepted.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface TagClick {
    fun clickedTag(tag: CharSequence)
}
