/*
 * Shows a list of URI strings as square thumbnails loaded through Glide, with a video marker on
 * any item whose MIME type is not one of the four still-image types. Row taps and close-icon taps
 * are passed out through the two listener fields, which the owner sets after construction. The
 * adapter itself never changes the list; with no listener set, taps do nothing.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.getMimeType
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.viewInterfaces.OnPositionClicked
import com.jalnoto.bsochill.views.viewInterfaces.UpdateUriList

class PreviewUriListAdapter (private val mContext: Context, private val data: List<String>): RecyclerView.Adapter<PreviewUriListAdapter.UriHolder>(){
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    var selectedPosition:Int = 0
    var onPositionClicked: OnPositionClicked? = null
    var onUpdateUriList: UpdateUriList? = null

    /**
     * The close listener is set once per holder in init and reads adapterPosition at click time,
     * so it reports the row's current position even after the holder is rebound to a different
     * item.
     */
    inner class UriHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                onUpdateUriList?.deleteUri(adapterPosition)
            }
        }
        fun bind(item: String){
            val mContext = itemView.context
            GlideApp.with(mContext)
                .load(item)
                .apply(squareDarkRequestOptions)
                .into(itemView.findViewById(R.id.image))
            // Still images hide the video marker; anything else shows it
            when (getMimeType(item)){
                "image/jpeg", "image/webp", "image/gif", "image/png" -> itemView.findViewById<ImageView>(R.id.video).visibility = View.GONE
                else -> itemView.findViewById<ImageView>(R.id.video).visibility = View.VISIBLE
            }
            // The row listener is replaced on every bind so it captures the current item string,
            // while the position is still read when the tap happens.
            itemView.setOnClickListener {
                onPositionClicked?.onPositionClick(item, adapterPosition)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UriHolder {
        val view = layoutInflater.inflate(R.layout.uri_item, parent, false)
        return UriHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: UriHolder, position: Int) {
        holder.bind(data[position])
    }
}
