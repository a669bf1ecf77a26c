/*
 * Click listener that opens the posts for a sound, passing soundID, soundName, soundArt and
 * soundURL. All four are read at click time from the post at the holder's current adapter
 * position.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class SoundArtClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(view: View) {
        feedsHolder.openSoundPosts(feedsHolder.adapter.data[feedsHolder.adapterPosition].soundID,
                feedsHolder.adapter.data[feedsHolder.adapterPosition].soundName,
                feedsHolder.adapter.data[feedsHolder.adapterPosition].soundArt,
                feedsHolder.adapter.data[feedsHolder.adapterPosition].soundURL)
    }
}
