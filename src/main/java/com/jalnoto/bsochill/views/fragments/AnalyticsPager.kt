/*
 * Hosts an analytics screen with two tabs, overview and followers, in a ViewPager linked to a
 * TabLayout. The toolbar's back arrow pops the fragment back stack, and scrollToTop forwards to
 * whichever tab page is current.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.HomeObject
import com.jalnoto.bsochill.views.adapters.HomePagerAdapter

class AnalyticsPager : BaseFragment() {
	/**
	 * Created on first use in init. Pages go through the child fragment manager, so they belong to
	 * this fragment.
	 */
	private val mNotificationAdapter: HomePagerAdapter by lazy {
		HomePagerAdapter(childFragmentManager, arrayOf(
				HomeObject(getString(R.string.overview), OverviewAnalyticsFragment.newInstance(false)),
				HomeObject(getString(R.string.followers), FolowersAnalyticsFragment.newInstance(false))
		).toList())
	}

	override fun getLayoutId(): Int = R.layout.fragment_analytics_pager

	private var countDemoContestPopup: Int? = 0

	override fun init() {
		setToolbar()
		view!!.findViewById<ViewPager>(R.id.vpJob).apply {
			adapter = mNotificationAdapter
			// A limit of 2 covers both pages, so neither tab's fragment is torn down when
			// switching tabs.
			offscreenPageLimit = 2
			currentItem = 0
		}

		view!!.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.vpJob))
	}

	override fun bindViews(view: View) {

	}

	private fun setToolbar() {
		view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.analytics)
		view!!.findViewById<Toolbar>(R.id.incToolbar).apply {

			// Zero elevation removes the toolbar's shadow.
			elevation = 0f
			navigationIcon = requireActivity().getDrawable(R.drawable.ic_back_arrow)

			setNavigationOnClickListener {
				fragmentManager?.popBackStackImmediate()
			}
		}
	}

	fun scrollToTop() {
		view!!.findViewById<ViewPager>(R.id.vpJob).adapter?.run {
			// Position 0 maps to the overview page, and any other position is treated as the
			// followers page, matching the order of the adapter's list.
			if (view!!.findViewById<ViewPager>(R.id.vpJob).currentItem == 0) ((this as HomePagerAdapter).instantiateItem(view!!.findViewById<ViewPager>(R.id.vpJob), 0) as OverviewAnalyticsFragment).scrollToTop()
			else ((this as HomePagerAdapter).instantiateItem(view!!.findViewById<ViewPager>(R.id.vpJob), 1) as FolowersAnalyticsFragment).scrollToTop()
		}
	}

	override fun setUserVisibleHint(isVisibleToUser: Boolean) {
		super.setUserVisibleHint(isVisibleToUser)
	}
}
