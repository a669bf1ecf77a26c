package com.jalnoto.bsochill.models.appModels

/**
 * A name plus an Int image resource, like BadgesModel.
 */
data class ImageModel(val name: String, val image: Int)
