/*
 * Creates one full-size ImageView per url in code and loads it with Glide on bind. A placeholder
 * shows while the image loads and an error image if the load fails; the item count is the url
 * list's size.
 */
package com.jalnoto.bsochill.chat.qb.adapters

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jalnoto.bsochill.R

/**
 * A chat's attachment images, one filling the list at a time (AttachmentImageActivity pages them).
 */
class AttachmentsAdapter(private val urls: ArrayList<String>) : RecyclerView.Adapter<AttachmentsAdapter.ImageHolder>() {

    class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        return ImageHolder(ImageView(parent.context).apply {
            // Both dimensions match the parent, so each page fills the list, and FIT_CENTER shows
            // the whole image scaled inside it.
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_CENTER
        })
    }

    override fun getItemCount(): Int {
        return urls.size
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        Glide.with(holder.imageView).load(urls[position])
                .placeholder(R.drawable.img_chat_media_empty_state).error(R.drawable.ic_error)
                .into(holder.imageView)
    }
}
