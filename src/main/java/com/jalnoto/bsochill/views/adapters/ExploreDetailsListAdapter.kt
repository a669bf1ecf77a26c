/*
 * Shows post preview thumbnails with video and badge markers and opens PostDetailsActivity on tap.
 * Each holder binds one Post: it toggles the video icon and the VIP or winner label, then loads
 * the preview image through Glide. A tap passes the whole backing list, the tapped position and a
 * type of 2 to the details screen, nested under the dataBundle extra.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.PostTypeObject
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.PostDetailsActivity

import java.util.ArrayList

class ExploreDetailsListAdapter(
    private val mContext: Context,
    private val data: ArrayList<Post>
) : RecyclerView.Adapter<ExploreDetailsListAdapter.DetailHolder>() {
    var isVip: Int = 0
    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    inner class DetailHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Post) {
            // The icon shows only when the post has exactly one story item and its storyItemTypeID
            // is 2; a post with two items, one of them a video, shows no icon.
            itemView.findViewById<ImageView>(R.id.ivVideo).visibility =
                if (item.storyContents.size == 1 && item.storyContents[0].storyItemTypeID == 2) View.VISIBLE else View.GONE

            // The label shows for VIP posts or featureTypeID 3; when both hold, the winner block
            // runs second and its text replaces the VIP text.
            itemView.findViewById<TextView>(R.id.txtVip).visibility =
                if (item.isVip||item.featureTypeID == 3) View.VISIBLE else View.GONE
            if(item.isVip){
                itemView.findViewById<TextView>(R.id.txtVip).setBackgroundResource(R.drawable.drawable_gradient_common)
                itemView.findViewById<TextView>(R.id.txtVip).text = itemView.context.resources.getString(R.string.vip)
            }
            if (item.featureTypeID==3){
                itemView.findViewById<TextView>(R.id.txtVip).setBackgroundResource(R.drawable.drawable_gradient_common)
                itemView.findViewById<TextView>(R.id.txtVip).text = itemView.context.resources.getString(R.string.winner)
            }
            // Types 5, 6 and 7 and every other type load postPreviewImage with the same square,
            // fit-center options.
            when (item.postTypeID) {
                5, 6, 7 -> {
                    GlideApp
                        .with(itemView.context)
                        .load(item.postPreviewImage)
                        .apply(
                            squareDarkRequestOptions
                                .fitCenter()
                        )
                        .into(itemView.findViewById(R.id.ivPost))
                }
                else -> {
                    GlideApp
                        .with(itemView.context)
                        .load(item.postPreviewImage)
                        .apply(
                            squareDarkRequestOptions
                                .fitCenter()
                        )
                        .into(itemView.findViewById(R.id.ivPost))
                }
            }

            itemView.setOnClickListener {
                openDetails()
            }
        }

        fun openDetails() {
            mContext.startActivity(
                Intent(
                    mContext,
                    PostDetailsActivity::class.java
                ).apply {
                    val bundle = Bundle()
                    // The full list goes with the tapped position so the receiver can index into
                    // it; putParcelableArrayList needs Post to be Parcelable.
                    bundle.putParcelableArrayList(
                        "postList",
                        this@ExploreDetailsListAdapter.data
                    )
                    // adapterPosition is read at click time, so it is the row's current index in
                    // data.
                    bundle.putInt("position", adapterPosition)
                    bundle.putInt("type", 2)
                    // The receiver must first read the dataBundle Bundle, then postList, position
                    // and type from it.
                    putExtra("dataBundle", bundle)
                })
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailHolder {
        val view = layoutInflater.inflate(R.layout.row_details_image, parent, false)
        return DetailHolder(view)
    }


    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: DetailHolder, position: Int) {
        holder.bind(data[position])
    }
}
