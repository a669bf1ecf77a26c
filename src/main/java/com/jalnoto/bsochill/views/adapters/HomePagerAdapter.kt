package com.jalnoto.bsochill.views.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.jalnoto.bsochill.models.appModels.HomeObject

/**
 * A tabbed pager of the given pages: each HomeObject's fragment, under its title.
 */
class HomePagerAdapter(fragmentManager: FragmentManager, private val pages: List<HomeObject>) :
        FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment = pages[position].fragment

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].title
}
