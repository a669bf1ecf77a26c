/*
 * Supplies one ExploreBannerFragment per Banner to a ViewPager. getItem creates the fragment for a
 * page from the banner at the same position.
 */
package com.jalnoto.bsochill.views.adapters

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.jalnoto.bsochill.models.retrofitModels.response.Banner
import com.jalnoto.bsochill.views.fragments.ExploreBannerFragment

class SearchBannerPagerAdapter(fm: FragmentManager, private val bannerList: List<Banner>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): ExploreBannerFragment {
        return ExploreBannerFragment.newInstance(bannerList[position])
    }

    override fun getCount(): Int {
        return bannerList.size
    }

    /**
     * With more than one banner, each page takes 80% of the pager width, which leaves part of the
     * next page in view. A single banner fills the full width (1.0).
     */
    override fun getPageWidth(position: Int): Float {
        return if (bannerList.size != 1)
            0.80f
        else
            1.0f
    }

}
