/*
 * Immutable pair of a badge name and an Int image value.
 */
package com.jalnoto.bsochill.models.appModels

data class BadgesModel(val name: String, val image: Int)
