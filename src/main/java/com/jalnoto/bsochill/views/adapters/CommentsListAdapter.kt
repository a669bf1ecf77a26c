/*
 * Shows comments in a RecyclerView, filling each row with the commenter's name, photo, formatted
 * time and text. The click listeners on the photo and the name are attached once per holder. When
 * one is tapped, it looks up the comment at the holder's current adapterPosition and passes that
 * comment's senderUserID to openFeedsProfile, if a listener has been assigned.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Comments
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.commentSmallFormatDate
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.views.viewInterfaces.OpenFeedsProfile

class CommentsListAdapter(private val mContext: Context,
                          private val data: List<Comments>)
    : RecyclerView.Adapter<CommentsListAdapter.CommentHolder>() {

    /**
     * Set by the owner after construction. While it is null, taps on the photo or the name do
     * nothing.
     */
    var openFeedsProfile: OpenFeedsProfile? = null
    private var layoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentHolder {
        val view = layoutInflater.inflate(R.layout.row_comment, parent, false)
        return CommentHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CommentHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class CommentHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * Listeners are attached here rather than in bind, so they are not replaced on every
         * rebind. They resolve the comment through adapterPosition instead of holding on to a
         * bound item.
         */
        init {
            itemView.apply {
                findViewById<ImageView>(R.id.ivProfile).setOnClickListener {
                    openProfileFragment()
                }

                findViewById<TextView>(R.id.tvName).setOnClickListener {
                    openProfileFragment()
                }
            }
        }

        fun bind(item: Comments) {
            itemView.apply {
                findViewById<TextView>(R.id.tvName).text = item.displayName

                GlideApp.with(context).load(item.profilePhoto)
                    .apply(getCircularDarkRequestOptions()).into(findViewById<ImageView>(R.id.ivProfile))

                findViewById<TextView>(R.id.tvTime).text = commentSmallFormatDate(item.commentFormattedDate)

                findViewById<TextView>(R.id.tvComment).text = item.commentText

                // Row clicks are consumed without any action
                setOnClickListener {
                }
            }
        }

        /**
         * Reads data at adapterPosition at the moment of the click. The profile therefore belongs
         * to whatever comment the row shows now.
         */
        internal fun openProfileFragment() {
            openFeedsProfile?.let {
                it.openProfile(data[adapterPosition].senderUserID)
            }
        }

    }
}
