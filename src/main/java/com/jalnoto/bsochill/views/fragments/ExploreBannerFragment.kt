/*
 * Displays one promotional banner image and routes taps by banner type. newInstance stores the
 * Banner in the arguments. init reads it back into the banner field and loads the image with
 * Glide. The click listener set in bindViews reads that same field, so a tap before init has run
 * does nothing.
 */
package com.jalnoto.bsochill.views.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Banner
import com.jalnoto.bsochill.utils.addFragmentBackStack
import com.jalnoto.bsochill.utils.screenWidth
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.utils.GlideApp
import kotlinx.android.synthetic.main.fragment_explore_banner.*

class ExploreBannerFragment : BaseFragment() {
    companion object {
        fun newInstance(banner: Banner): ExploreBannerFragment {
            val fragment = ExploreBannerFragment()
            val bundle = Bundle()
            // The "banner" key here must match the key read in init.
            bundle.putParcelable("banner", banner)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var banner: Banner? = null

    override fun bindViews(view: View) {
        ivNewBanner.setOnClickListener {
            banner?.let {
                // Type 5 opens GameListFragment with tag "GameDetails" and type 6 opens
                // PremiumFragment, both through addFragmentBackStack into R.id.flContainer. Any
                // other type, for example 3, opens bannerValue as a URI with ACTION_VIEW.
                when (it.bannerTypeID) {
                    5 -> {
                        requireActivity().supportFragmentManager.addFragmentBackStack(GameListFragment(), "GameDetails", R.id.flContainer)
                    }
                    6 -> requireActivity().supportFragmentManager.addFragmentBackStack(PremiumFragment(), getString(R.string.go_premium), R.id.flContainer)
                    else -> {
                        val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(it.bannerValue)
                        }
                        startActivity(browserIntent)
                    }
                }
            }
        }
    }

    override fun init() {
        // Requires arguments built by newInstance. A missing banner makes the non-null cast throw.
        banner = arguments?.getParcelable<Banner>("banner") as Banner

        setView()
    }

    private fun setView() {
        banner?.let {
            // The image is resized to the full screen width and the pixel height of
            // R.dimen.dimen_200, then squareDarkRequestOptions are applied.
            GlideApp.with(requireContext())
                    .load(it.bannerImage)
                    .override(screenWidth, resources.getDimensionPixelSize(R.dimen.dimen_200))
                    .apply(squareDarkRequestOptions)
                    .into(ivNewBanner)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_explore_banner
    }
}
