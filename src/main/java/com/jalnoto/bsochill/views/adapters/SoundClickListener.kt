/*
 * Click listener that opens the sound's post list, passing the soundID, soundName, soundArt and
 * soundURL of the post at the holder's current adapter position. The values are read when the tap
 * happens.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

class SoundClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    override fun onClick(view: View) {
        feedsHolder.openSoundPosts(feedsHolder.adapter.data[feedsHolder.adapterPosition].soundID,
                feedsHolder.adapter.data[feedsHolder.adapterPosition].soundName,
                feedsHolder.adapter.data[feedsHolder.adapterPosition].soundArt,
                feedsHolder.adapter.data[feedsHolder.adapterPosition].soundURL)
    }
}
