/*
 * Shows the crystal instructions screen, with its content coming from the layout; init only sets
 * the toolbar title and makes the navigation button pop the back stack.
 */
package com.jalnoto.bsochill.views.fragments

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarning

class PaymentCrystalFragment : BaseFragment() {
    override fun init() {
        setToolbar()
    }

    private fun setToolbar() {
        requireView().findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.crystal_instructions)
        // fragmentManager is null once the fragment is detached, and the click then does nothing.
        requireView().findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    override fun bindViews(view: View) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_crystals
    }

    companion object {

        /**
         * Packs the earning into the arguments as a Parcelable under the key "earning".
         */
        fun newInstance(earning: PojoEarning): PaymentCrystalFragment {
            val fragment = PaymentCrystalFragment()
            val args = Bundle()
            args.putParcelable("earning", earning)
            fragment.arguments = args
            return fragment
        }
    }
}
