/*
 * Mutable value, id and level entry, each set from the constructor argument.
 */
package com.jalnoto.bsochill.models.appModels

class SubWalletPojo(value: String, id: Int, level: Int) {
    var value = ""
    var id = id
    var level = level

    init {
        this.value = value
    }
}
