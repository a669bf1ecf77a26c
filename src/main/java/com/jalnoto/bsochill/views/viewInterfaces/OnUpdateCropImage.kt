/*
 * Declares one callback that takes the image URI as a String, not as a Uri object.
 */
package com.jalnoto.bsochill.views.viewInterfaces

interface OnUpdateCropImage {
    fun onUpdateImage(imageUri: String)
}
