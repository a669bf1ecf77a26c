/*
 * Shows the crystal guidelines screen. During init it sets the toolbar title and makes the
 * navigation button pop the back stack.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.jalnoto.bsochill.R

class CrystalGuidelinesFragment :BaseFragment(){
    override fun bindViews(view: View) {

    }

    override fun init() {
        setToolbar()
    }

    override fun getLayoutId(): Int {

        return R.layout.fragment_payment_crystals
    }

    /**
     * Uses view!!, so it must run only after the fragment's view has been created.
     */
    private fun setToolbar() {
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.cyrstal_guidleines)
        val toolbar = view!!.findViewById<View>(R.id.incToolbar) as Toolbar

        toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
    }


    companion object{
        fun newInstance():CrystalGuidelinesFragment{
            return CrystalGuidelinesFragment()
        }
    }


}
