package com.jalnoto.bsochill.views.adapters

import android.view.View

import com.jalnoto.bsochill.models.retrofitModels.response.Post

class SoundClickListener(private val feedsHolder: FeedsListAdapter.FeedsHolder)
    : View.OnClickListener
{
    // Passes the post's four sound fields (id, name, art, URL) in that order, each read from the
    // row at click time.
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
