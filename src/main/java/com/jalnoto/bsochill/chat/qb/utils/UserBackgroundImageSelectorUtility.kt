/*
 * Picks one of seven circle drawables from the first character of a name, so the same initial
 * always gets the same colour.
 */
package com.jalnoto.bsochill.chat.qb.utils

import com.jalnoto.bsochill.R

 class UserBackgroundImageSelectorUtility {
    companion object {
        private val backgroundImagesIds = intArrayOf(R.drawable.circle_bright_pink, R.drawable.circle_red, R.drawable.circle_orange, R.drawable.circle_azure, R.drawable.circle_blue, R.drawable.circle_magenta, R.drawable.circle_violet)
    }


    fun getBackgroundId(name: String): Int {
        // Digits map to 0–9 and letters to 10–35. Other characters give a negative value, which is
        // clamped to 0. For "b": 11 % 7 = 4, giving circle_azure. An empty name throws.
        var id = Character.getNumericValue(name[0])
        if (id < 0) {
            id = 0
        }

        var bgrId = 0
        try {
            bgrId = backgroundImagesIds[id % backgroundImagesIds.size]
        } catch (e: ArrayIndexOutOfBoundsException) {
        }

        return bgrId
    }
}
