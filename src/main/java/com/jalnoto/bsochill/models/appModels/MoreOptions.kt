package com.jalnoto.bsochill.models.appModels

/**
 * An entry of a post's options popup. The popup's ArrayAdapter shows toString(), so it is the
 * title alone.
 */
data class MoreOptions(val title: String, val action: Int) {
    override fun toString() = title
}
