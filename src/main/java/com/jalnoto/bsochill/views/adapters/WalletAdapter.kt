package com.jalnoto.bsochill.views.adapters

/**
 * Holds the wallet list's callback; the list rows themselves are SubWalletAdapter's.
 */
class WalletAdapter {

    /** Where a tap on a wallet entry leads (SubWalletAdapter picks one by the entry's id). */
    interface ExperienceCallBack {
        fun openExperienceView()
        fun openExperiencePointsView()
        fun openCrystalsView()
        fun openPayPalView()
        fun openPayTmView()
        fun openShopView()
        fun openGoldView()
    }
}
