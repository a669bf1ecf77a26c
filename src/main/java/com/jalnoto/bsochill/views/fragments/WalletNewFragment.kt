/*
 * Shows a wallet screen as a tabbed pager that holds a single rewards page, with a banner ad for
 * membershipTypeID 1 and a back button that pops the back stack. init attaches the adapter, sets
 * the pager's page limit and current item, then links the TabLayout to the pager.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.HomeObject
import com.jalnoto.bsochill.views.adapters.HomePagerAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class WalletNewFragment : BaseFragment() {

    /**
     * Built lazily on childFragmentManager, so the pager's pages are nested under this fragment;
     * it holds one page.
     */
    private val mWalletAdapter by lazy {
        HomePagerAdapter(childFragmentManager,
            listOf(HomeObject("Rewards",
                WalletPagerFragment.newInstance(22))))
    }

    override fun getLayoutId() = R.layout.layout_wallet

    override fun bindViews(view: View) {
    }

    override fun init() {
        setUpAdd()
        requireView().findViewById<ViewPager>(R.id.vpWallet).adapter = mWalletAdapter
        requireView().findViewById<ViewPager>(R.id.vpWallet).offscreenPageLimit = 1
        requireView().findViewById<ViewPager>(R.id.vpWallet).currentItem = 1

        requireView().findViewById<TabLayout>(R.id.tabLayoutWallet).setupWithViewPager(
            requireView().findViewById<ViewPager>(R.id.vpWallet))

        requireView().findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            // Pops the back stack that contains this fragment; if fragmentManager is null, nothing
            // happens.
            fragmentManager?.popBackStackImmediate()
        }
    }

    private fun setUpAdd() {
        // The banner loads only when membershipTypeID is 1; otherwise GONE removes it from the
        // layout.
        if (getDeviceData()?.membershipTypeID == 1) {
            requireView().findViewById<AdView>(R.id.avWallet).visibility = View.VISIBLE
            requireView().findViewById<AdView>(R.id.avWallet).loadAd(
                AdRequest.Builder().build())
        } else {
            requireView().findViewById<AdView>(R.id.avWallet).visibility = View.GONE
        }
    }

}
