/*
 * Shows the picked album files as thumbnail items, each with a close button and a marker for files
 * that are not one of four image MIME types. The adapter does not select or delete anything
 * itself. Taps on a thumbnail go out through the nullable callback onPositionClicked, and presses
 * on its close button go out through onUpdateUriList. The host assigns both callbacks after
 * constructing the adapter.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.gallery.sampleAlbum.AlbumFile
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.viewInterfaces.AddMoreFiles
import com.jalnoto.bsochill.views.viewInterfaces.OnAlbumPositionClicked
import com.jalnoto.bsochill.views.viewInterfaces.UpdateUriList
import java.util.ArrayList

class GalleryPreviewUriListAdapter(private val mContext: Context, private val data: ArrayList<AlbumFile>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    var selectedPosition = 0
    /**
     * All three callbacks are optional; while one is null, the matching click does nothing because
     * of the safe calls.
     */
    var onPositionClicked: OnAlbumPositionClicked? = null
    var addMoreFiles: AddMoreFiles? = null
    var onUpdateUriList: UpdateUriList? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == 0) return EmptyHolder(
            layoutInflater.inflate(R.layout.plus_uri_item, viewGroup, false)
        )
        else return UriHolder(layoutInflater.inflate(R.layout.uri_item, viewGroup, false))

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            (holder as EmptyHolder).bind()
        } else {
            (holder as UriHolder).bind(data[position])
        }
    }

    // Every entry is shown as a URI item
    override fun getItemViewType(position: Int): Int {
        return 1
    }


    inner class EmptyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            itemView.setOnClickListener {
                // Forwards the tap to the host, which decides what adding more files means.
                addMoreFiles?.addMore()
            }
        }

    }

    inner class UriHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Set once per holder, the listener reads adapterPosition at tap time rather than
            // capturing a bind position; it can be RecyclerView.NO_POSITION while the holder is
            // not bound.
            view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                onUpdateUriList?.deleteUri(adapterPosition)
            }
        }

        fun bind(item: AlbumFile) {
            // item.path is handed to Glide as is, with the same square options used for post
            // previews elsewhere.
            GlideApp.with(itemView.context)
                .load(item.path)
                .apply(squareDarkRequestOptions)
                .into(itemView.findViewById(R.id.image))

            // Images hide the video marker; anything else, or an unknown type, shows it
            if (item.mimeType == "image/jpeg" || item.mimeType == "image/webp" || item.mimeType == "image/gif" || item.mimeType == "image/png")
                itemView.findViewById<ImageView>(R.id.video).visibility = View.GONE
            else itemView.findViewById<ImageView>(R.id.video).visibility = View.VISIBLE

            // Re-set on each bind so the callback receives the currently bound AlbumFile together
            // with its position at tap time.
            itemView.setOnClickListener {
                onPositionClicked?.onPositionClick(item, adapterPosition)
            }

        }
    }
}
