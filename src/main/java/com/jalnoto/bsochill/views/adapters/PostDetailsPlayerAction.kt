/*
 * Leaves a feed row for a user's profile: the row's player stops first, then a ProfileFragment for
 * profileId, carrying the holder's video callback, is added to R.id.flContainer through
 * addSlidingFragmentBackStack with "userProfile".
 */
package com.jalnoto.bsochill.views.adapters

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.viewInterfaces.MediaPlayerAction

internal class PostDetailsPlayerAction(private val holder: FeedsListAdapter.FeedsHolder) : MediaPlayerAction {

    override fun stopMusicPlayer(profileId: Int) {
        holder.adapter.stopPlayer(holder.mPosition)
        // The context must be a BaseAppCompatActivity, or this cast throws.
        val fragmentManager = (holder.adapter.mContext as BaseAppCompatActivity).supportFragmentManager
        val profileFragment = ProfileFragment.newInstance(profileId)
        profileFragment.videoCallback = holder.videoPlayCallback
        fragmentManager.addSlidingFragmentBackStack(profileFragment, "userProfile", R.id.flContainer)
    }
}
