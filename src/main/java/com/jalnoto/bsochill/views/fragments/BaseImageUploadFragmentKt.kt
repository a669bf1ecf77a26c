/*
 * Holds app-wide constants, including the two activity request codes used by
 * BaseImageUploadFragment.
 */
@file:JvmName("BaseImageUploadFragmentKt")

package com.jalnoto.bsochill.views.fragments

const val APP_NAME = "BSoChill"

const val CAMERA_REQUEST = 102

const val GALLERY_REQUEST = 101
