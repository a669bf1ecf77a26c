/*
 * Click listener that flips the showUI flag shared on the holder's adapter each time its view is
 * clicked, so consecutive clicks alternate the flag.
 */
package com.jalnoto.bsochill.views.adapters

import android.view.View

import com.jalnoto.bsochill.models.retrofitModels.response.Post

class ToggleUiClickListener(private val holder: PostDetailAdapter.FeedsHolder,
                            private val position: Int, private val item: Post) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.adapter.showUI = !holder.adapter.showUI
    }
}
