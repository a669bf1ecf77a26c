/*
 * Shows a two-tab pager whose first page is the embedded challenges list and whose second page is
 * the sponsored page. init attaches the adapter to vpJob and links the tab layout to it.
 * scrollToTop forwards to whichever page is showing. Each time the pager becomes visible to the
 * user, it stops the HomeActivity players, returns to the first tab and may show the contests
 * popup.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.v7.widget.Toolbar
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.HomeObject
import com.jalnoto.bsochill.utils.openBidPopUp
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.HomePagerAdapter
import kotlinx.android.synthetic.main.fragment_challenge_job_pager.*

class ChallengeJobPager : BaseFragment() {

    // Holds the last value read from userPreferences.contestPopupCount; it is read here but never
    // increased.
    private var countDemoContestPopup: Int? = 0

    // Built lazily on first use in init, once the fragment is attached, because getString and
    // childFragmentManager need an attached fragment; page order here fixes the casts in
    // scrollToTop.
    private val mNotificationAdapter: HomePagerAdapter by lazy {
        HomePagerAdapter(childFragmentManager, listOf(
                HomeObject(getString(R.string.features), ChallengesFragment.newInstance(false)),
                HomeObject(getTitle(), SponsoredFragment())
        ))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_challenge_job_pager
    }

    override fun bindViews(view: View) {
    }

    override fun init() {
        setToolbar()
        vpJob.adapter = mNotificationAdapter
        // With only two pages, a limit of 2 keeps both page fragments alive while switching tabs.
        vpJob.offscreenPageLimit = 2
        vpJob.currentItem = 0
        tabLayout.setupWithViewPager(vpJob)
    }

    private fun setToolbar() {
        tvTbTitle.text = getString(R.string.notifications)
        val toolbar = incToolbar as Toolbar
        toolbar.elevation = 0F
        toolbar.navigationIcon = null
    }

    // Membership type 5 sees its own jobs instead of the sponsors page
    private fun getTitle(): String = if (getDeviceData()?.membershipTypeID == 5) getString(R.string.my_jobs) else getString(R.string.sponsors)

    fun scrollToTop() {
        // Returns quietly if init has not yet set the adapter.
        val adapter = vpJob.adapter ?: return
        // Position 0 holds the ChallengesFragment and position 1 the SponsoredFragment, as listed
        // in mNotificationAdapter; the casts depend on that order.
        if (vpJob.currentItem == 0) {
            ((adapter as HomePagerAdapter).instantiateItem(vpJob, 0) as ChallengesFragment).scrollToTop()
        } else {
            ((adapter as HomePagerAdapter).instantiateItem(vpJob, 1) as SponsoredFragment).scrollToTop()
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The activity check skips the visibility callback before the fragment is attached; unlike
        // ChallengesFragment, the cast to HomeActivity is not type-checked.
        if (activity != null && isVisibleToUser) {
            (activity as HomeActivity).stopAllPlayers()
            vpJob.currentItem = 0

            countDemoContestPopup = userPreferences.contestPopupCount
            // A count of 0 or 1 shows the popup; 2 or more does not.
            if (countDemoContestPopup!! < 2)
                openBidPopUp(requireContext(), getString(R.string.contests_msg), getString(R.string.features), getString(R.string.cool), 3)
        }
    }
}
