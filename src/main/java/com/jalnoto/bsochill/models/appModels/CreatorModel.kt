/*
 * Immutable pair of a creator name and an Int image value.
 */
package com.jalnoto.bsochill.models.appModels

data class CreatorModel(val name: String, val image: Int)
