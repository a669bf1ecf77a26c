/*
 * Shows the gold guidelines screen with a titled toolbar whose back arrow pops the back stack;
 * newInstance packs the given PojoEarning as a Parcelable under "earning".
 */
package com.jalnoto.bsochill.views.fragments

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarning

class GoldGuidelinesFragment : BaseFragment() {
    companion object {

        fun newInstance(earning: PojoEarning): GoldGuidelinesFragment{
            val fragment = GoldGuidelinesFragment()
            val bundle = Bundle()
            bundle.putParcelable("earning",earning)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun getLayoutId(): Int = R.layout.fragment_gold
    override fun bindViews(view:View) {

    }
    override fun init() {
        // Toolbar setup waits for init, after the view exists, because it looks views up through
        // requireView.
        setToolbar()
    }
    private fun setToolbar(){
        requireView().findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.gold_guidelines)
        // Pops immediately, and does nothing if the fragment is no longer attached to a manager.
        requireView().findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
    }
}
