/*
 * Bridges story playback events to a feed holder's stories view. Playback is started at most once
 * per adapter through the shared storiesLoaded flag, then paused while loading or resumed once
 * loaded.
 */
package com.jalnoto.bsochill.views.adapters

import android.support.v7.widget.LinearLayoutManager

import com.jalnoto.bsochill.views.viewInterfaces.StoryCallbacks

internal class FeedsHolderStoryCallbacks(private val holder: PostDetailAdapter.FeedsHolder) : StoryCallbacks {

    override fun isStoryLoading() {
        // Skipped holders are left untouched. Otherwise playback is started if needed and then
        // paused immediately, so nothing advances while the story loads.
        if (!holder.skipped) {
            if (!holder.adapter.storiesLoaded) {
                holder.mStoriesView.playStories()
                holder.adapter.storiesLoaded = true
            }
            holder.mStoriesView.pause()
        }
    }

    /**
     * This runs whether or not the holder was skipped, unlike the loading path.
     */
    override fun isStoryLoaded() {
        if (!holder.adapter.storiesLoaded) {
            holder.mStoriesView.playStories()
            holder.adapter.storiesLoaded = true
        }
        holder.mStoriesView.resume()
    }

    override fun getVisibleItem(): Int {
        return (holder.rvStories.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    override fun setVideoDuration(time: Long, position: Int) {
        holder.mStoriesView.setCustomDuration(time, position)
    }

    override val videoPlayerIndex: Int get() {
        return holder.adapter.videoPlayerNumber
    }
}
