@file:JvmName("BaseImageUploadFragmentKt")

package com.jalnoto.bsochill.views.fragments

import com.jalnoto.bsochill.utils.LOCAL_STORAGE_BASE_PATH

const val APP_NAME = "BSoChill"

/**
 * Folder shared by camera capture and GetImageTask output.
 */
val LOCAL_PATH_FOR_IMAGES = LOCAL_STORAGE_BASE_PATH + "/Images/"

/**
 * Request codes must differ so onActivityResult can tell the two sources apart.
 */
const val CAMERA_REQUEST = 102

const val GALLERY_REQUEST = 101
