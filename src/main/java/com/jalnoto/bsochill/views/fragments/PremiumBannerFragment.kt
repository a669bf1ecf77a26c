/*
 * Shows the premium banner layout and closes itself when the close icon is tapped, by popping the
 * back stack at once.
 */
package com.jalnoto.bsochill.views.fragments

import android.view.View
import android.widget.ImageView

import com.jalnoto.bsochill.R

class PremiumBannerFragment() : BaseFragment() {



    override fun getLayoutId(): Int {
        return R.layout.fragment_premium_banner
    }

    override fun init() {

    }

    override fun bindViews(view: View) {
        this.view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
    }


}
