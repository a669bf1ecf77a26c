/*
 * Drives a feed row's StoriesView from story load events. Whichever of isStoryLoading or
 * isStoryLoaded first finds the adapter-wide storiesLoaded flag false calls playStories and sets
 * the flag; after that, loading pauses playback and loaded resumes it.
 */
package com.jalnoto.bsochill.views.adapters

import android.support.v7.widget.LinearLayoutManager
import com.jalnoto.bsochill.views.viewInterfaces.StoryCallbacks

internal class HolderStoryCallbacks(private val holder: FeedsListAdapter.FeedsHolder) : StoryCallbacks {

    override fun isStoryLoading() {
        // A skipped holder ignores loading events, though isStoryLoaded still starts or resumes
        // playback.
        if (!holder.skipped) {
            if (!holder.adapter.storiesLoaded) {
                holder.mStoriesView.playStories()
                holder.adapter.storiesLoaded = true
            }
            holder.mStoriesView.pause()
        }
    }

    override fun isStoryLoaded() {
        if (!holder.adapter.storiesLoaded) {
            holder.mStoriesView.playStories()
            holder.adapter.storiesLoaded = true
        }
        holder.mStoriesView.resume()
    }

    override fun getVisibleItem(): Int {
        // A result of -1 means no story row is visible.
        return (holder.rvStories.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    override fun setVideoDuration(time: Long, position: Int) {
        holder.mStoriesView.setCustomDuration(time, position)
    }

    override val videoPlayerIndex: Int get() {
        return holder.adapter.videoPlayerNumber
    }
}
