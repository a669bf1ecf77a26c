/*
 * Groups a titled wallet section with its SubWalletPojo entries. The constructor copies both into
 * mutable properties.
 */
package com.jalnoto.bsochill.models.appModels

class WalletPojo(title: String, subWalletPojos: List<SubWalletPojo>) {
    var title = ""
    var subWalletPojos: List<SubWalletPojo> = listOf()

    init {
        this.title = title
        this.subWalletPojos = subWalletPojos
    }
}
