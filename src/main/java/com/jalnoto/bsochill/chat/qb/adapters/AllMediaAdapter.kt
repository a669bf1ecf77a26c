/*
 * Creates each grid cell as a plain ImageView in code and fills it from the url list through Glide
 * when bound. Each holder's tap hands that same list and the cell's position to
 * AttachmentImageActivity.
 */
package com.jalnoto.bsochill.chat.qb.adapters

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.views.AttachmentImageActivity

/**
 * The grid of a chat's media in AttachmentsActivity. A tap opens the images full size at the one
 * tapped.
 */
class AllMediaAdapter(private val urls: ArrayList<String>) : RecyclerView.Adapter<AllMediaAdapter.MediaHolder>() {

    inner class MediaHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView) {
        init {
            // adapterPosition is read at tap time, so a recycled holder opens the image it
            // currently shows.
            imageView.setOnClickListener { AttachmentImageActivity.start(imageView.context, urls, adapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaHolder {
        // Two dp in pixels, e.g. 6 at a density of 3.0.
        val padding = (2 * parent.resources.displayMetrics.density).toInt()
        return MediaHolder(ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            // With the WRAP_CONTENT height, the cell takes the image's aspect ratio.
            adjustViewBounds = true
            setPadding(padding, padding, padding, padding)
        })
    }

    override fun getItemCount(): Int {
        return urls.size
    }

    override fun onBindViewHolder(holder: MediaHolder, position: Int) {
        Glide.with(holder.imageView).load(urls[position])
                .placeholder(R.drawable.img_chat_media_empty_state).error(R.drawable.ic_error)
                .into(holder.imageView)
    }
}
