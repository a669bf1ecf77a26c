package com.jalnoto.bsochill.views.adapters

import android.view.View

import com.jalnoto.bsochill.models.retrofitModels.response.Post

class SoundArtClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    // Identical to SoundClickListener: passes id, name, art and URL in that order, read at click
    // time.
    override fun onClick(view: View) {
        feedsHolder.openSoundPosts((feedsHolder.adapter.data[feedsHolder.adapterPosition]
                as Post).soundID,
                (feedsHolder.adapter.data[feedsHolder.adapterPosition]
                        as Post).soundName,
                (feedsHolder.adapter.data[feedsHolder.adapterPosition]
                        as Post).soundArt,
                (feedsHolder.adapter.data[feedsHolder.adapterPosition]
                        as Post).soundURL)
    }
}
