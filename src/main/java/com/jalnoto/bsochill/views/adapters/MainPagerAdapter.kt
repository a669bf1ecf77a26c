/*
 * Supplies the four fragments of the main pager, creating a new one whenever the
 * FragmentStatePagerAdapter base asks for a page. The constructor's notification arguments affect
 * only the profile page at position 3.
 */
package com.jalnoto.bsochill.views.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.jalnoto.bsochill.views.fragments.ChallengeJobPager
import com.jalnoto.bsochill.views.fragments.ChallengesFragment
import com.jalnoto.bsochill.views.fragments.ChallengesGameFragment
import com.jalnoto.bsochill.views.fragments.InstaPostsFragment
import com.jalnoto.bsochill.views.fragments.PostDetailPagerFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.fragments.WhatsNewFragment

class MainPagerAdapter(fragmentManager: FragmentManager, isFromNotification : Boolean, notificationType: Int, senderUserID: Int) : FragmentStatePagerAdapter(fragmentManager) {
    private var isFromNotification: Boolean? = isFromNotification
    private var notificationType: Int? = notificationType
    private var senderUserID: Int? = senderUserID

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> PostDetailPagerFragment.newInstance(1, 18)
            1 -> InstaPostsFragment()
            // Both comparisons are between identical literals, so this page is always a
            // ChallengeJobPager.
            2 -> if ("BsoChill" == "BsoChill") ChallengeJobPager() else if ("BsoChill" == "GoGoGaming") ChallengesGameFragment() else ChallengesFragment.newInstance(true)
            // When the pager is opened from a notification of type 15, the profile page shows the
            // sender's profile; otherwise it shows the default ProfileFragment. The !! calls hold
            // because these fields are set only from non-null constructor arguments.
            3 -> if (isFromNotification!! && notificationType == 15) ProfileFragment.newInstance(senderUserID!!, true) else ProfileFragment()
            else -> WhatsNewFragment()
        }
    }

    override fun getCount(): Int {
        return 4
    }
}
