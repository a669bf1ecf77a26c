/*
 * Declares one callback that passes a non-null String path and an Int position.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface OnPositionClicked {
    fun onPositionClick(path: String, itemPosition: Int)
}
