/*
 * Shows an instructions screen for experience points. init sets the toolbar title, and the
 * navigation button pops the back stack immediately.
 */
package com.jalnoto.bsochill.views.fragments

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarning
import kotlinx.android.synthetic.main.fragment_experience_points.*

class ExperiencePointsFragment : BaseFragment() {
    companion object {
        /**
         * Stores the earning as a Parcelable under the key "earning" in the fragment arguments, so
         * it survives fragment recreation.
         */
        fun newInstance(earning: PojoEarning): ExperiencePointsFragment {
            val fragment = ExperiencePointsFragment()
            val bundle = Bundle()
            bundle.putParcelable("earning", earning)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun bindViews(view: View) {
    }

    override fun init() {
        setToolbar()
    }

    private fun setToolbar() {
        tvTbTitle.text = getString(R.string.experience_points_instructions)
        (incToolbar as Toolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_experience_points
    }
}
