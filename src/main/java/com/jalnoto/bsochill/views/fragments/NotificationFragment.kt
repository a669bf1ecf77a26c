/*
 * Hosts a tabbed notifications screen. A ViewPager holds three NotificationPagerFragment pages
 * (Comments, Posts and People, created with 3, 4 and 5), is linked to a TabLayout and opens on
 * Posts. A banner ad loads only when device data exists with membershipTypeID 1; otherwise the ad
 * view is hidden. Each time the fragment becomes visible, it stops the HomeActivity players and
 * asks the current page to refresh through updateFromMain.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.v7.widget.Toolbar
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.HomeObject
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.HomePagerAdapter
import com.google.android.gms.ads.AdRequest
import kotlinx.android.synthetic.main.fragment_notification.*

class NotificationFragment : BaseFragment() {


    // The adapter is lazy, so it is first built when init assigns it, and it uses
    // childFragmentManager because the pages are nested inside this fragment.
    private val mNotificationAdapter by lazy {
        HomePagerAdapter(
            childFragmentManager,
            listOf(
                HomeObject("Comments", NotificationPagerFragment.newInstance(3)),
                HomeObject("Posts", NotificationPagerFragment.newInstance(4)),
                HomeObject("People", NotificationPagerFragment.newInstance(5))

            )
        )
    }

    override fun bindViews(view: View) {

    }

    override fun init() {

        setToolbar()

        setUpAdd()


        vpNotifications.adapter = mNotificationAdapter
        // With only three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // recreate them.
        vpNotifications.offscreenPageLimit = 3
        // Index 1 opens the Posts tab first.
        vpNotifications.currentItem = 1

        tabLayout.setupWithViewPager(vpNotifications)
    }

    private fun setUpAdd() {
        val userData = getDeviceData()
        if (userData != null && userData.membershipTypeID == 1) {
            avNotification.visibility = View.VISIBLE
            avNotification.loadAd(AdRequest.Builder().build())
        }else{
            avNotification.visibility = View.GONE
        }
    }

    private fun setToolbar() {
        tvTbTitle.text = getString(R.string.notifications)
        // incToolbar is cast to Toolbar so its elevation can be set to 0 and its navigation icon
        // removed, which leaves no back arrow.
        val toolbar = incToolbar as Toolbar
        toolbar.elevation = 0f
        toolbar.setNavigationIcon(null)
    }

    override fun getLayoutId(): Int = R.layout.fragment_notification

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        activity?.let {
            // The current page is cast to NotificationPagerFragment, which holds because every
            // page in the adapter list is one.
            if (isVisibleToUser) {
                if (it is HomeActivity)
                    it.stopAllPlayers()
                (vpNotifications.adapter?.instantiateItem(
                    vpNotifications,
                    vpNotifications.currentItem
                ) as NotificationPagerFragment).updateFromMain()
            }
        }
    }

    fun scrollToTop() {

    }
}
