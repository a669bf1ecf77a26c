/*
 * Click listener that hands every tap to the holder's openCrystalGuidelines, whatever view was
 * clicked.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class CrystalGuidelinesClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(v: View) {
        feedsHolder.openCrystalGuidelines()
    }
}
