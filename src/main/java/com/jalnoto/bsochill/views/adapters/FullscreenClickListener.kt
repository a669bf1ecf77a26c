/*
 * Click listener that toggles a feed row between landscape fullscreen and portrait playback. The
 * holder's rotated flag records which mode is on. Each tap finds the player in the stories
 * adapter's globalHolder, switches its resize mode and flips the flag. It then requests the new
 * orientation from the hosting Activity and hides or shows the row's overlay views.
 */
package com.jalnoto.bsochill.views.adapters

import android.app.Activity
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View

import com.jalnoto.bsochill.R
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.SimpleExoPlayerView

class FullscreenClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(v: View) {
        Log.e("test", "test")
        if (!feedsHolder.rotated)
        {
            // globalHolder must be a StoryHolder and mContext an Activity; either cast throws
            // otherwise.
            val mPlayerView: SimpleExoPlayerView =
                    (feedsHolder.adapter.storiesAdapter.globalHolder
                            as NewStoriesListAdapter.StoryHolder).itemView.findViewById(R
                            .id.player)
            // FIT keeps the whole video inside the landscape screen; the portrait branch restores
            // FIXED_WIDTH.
            mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            // The flag flips before the orientation request, so the next tap takes the other
            // branch.
            feedsHolder.rotated = true
            (feedsHolder.adapter.mContext as Activity)
                    .requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            // Hiding the top bar, right actions, touch layer and stories view leaves only the
            // player on screen.
            feedsHolder.csInsideTop.visibility = View.GONE
            feedsHolder.clRightActions.visibility = View.GONE
            feedsHolder.llTouch.visibility = View.GONE
            feedsHolder.mStoriesView.visibility = View.GONE
        }
        else
        {
            val mPlayerView: SimpleExoPlayerView =
                    (feedsHolder.adapter.storiesAdapter.globalHolder
                            as NewStoriesListAdapter.StoryHolder).itemView.findViewById(R
                            .id.player)
            mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH)
            feedsHolder.rotated = false
            (feedsHolder.adapter.mContext as Activity)
                    .requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            feedsHolder.clRightActions.visibility = View.VISIBLE
            feedsHolder.csInsideTop.visibility = View.VISIBLE
            feedsHolder.llTouch.visibility = View.VISIBLE
            feedsHolder.mStoriesView.visibility = View.VISIBLE
        }
    }
}
