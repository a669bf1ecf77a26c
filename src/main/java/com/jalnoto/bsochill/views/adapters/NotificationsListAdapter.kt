/*
 * Lists notifications as one styled line of text each, next to the sender's avatar, and routes
 * taps by the list-wide type passed in. Click listeners are attached once per holder in init and
 * read data[adapterPosition] at tap time, so a recycled holder acts on the item it currently
 * shows. A tap on the avatar always opens the sender's profile. A tap on the row goes to post
 * details, chat connections or a profile, depending on type and the item's notificationTypeID.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.NotificationsNew
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.commentWeekFormatDateTwo
import com.jalnoto.bsochill.utils.getSpannableLightString
import com.jalnoto.bsochill.utils.getSpannableString
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.fragments.ChatConnectionsFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment

/**
 * mContext must be a BaseAppCompatActivity for fragment navigation. type decides what a row tap
 * does.
 */
class NotificationsListAdapter(private val mContext: Context, val data: List<NotificationsNew>, val type : Int?) : RecyclerView.Adapter<NotificationsListAdapter.CommentHolder>() {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentHolder {
        return CommentHolder(layoutInflater.inflate(R.layout.row_notification_comments, parent, false))
    }

    inner class CommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivProfile: ImageView = itemView.findViewById<ImageView>(R.id.ivProfile)
        init {
            ivProfile.setOnClickListener {
                openProfileFragment(data[adapterPosition].senderUserID)
            }
            itemView.setOnClickListener {
                // Types 3 and 4 both open the parent post. Any other type, including null, leaves
                // the row tap without effect.
                when(type) {
                    3 -> openPostDetails(data[adapterPosition].notificationUponParentID)
                    4 -> openPostDetails(data[adapterPosition].notificationUponParentID)
                    5 -> openDetail()
                }
            }
        }

        internal fun openDetail(){
            // In a type 5 list, items with notification type 5 open chat connections, and all
            // other items open the sender's profile.
            when (data[adapterPosition].notificationTypeID) {
                5 -> (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(ChatConnectionsFragment.newInstance(true), "notification chat", R.id.flContainer)
                else -> openProfileFragment(data[adapterPosition].senderUserID)
            }
        }

        internal fun openPostDetails(postID : Int) {
            // PostDetailsActivity gets its arguments nested under the "dataBundle" extra:
            // notification=true, type=2 and the post id.
            mContext.startActivity(Intent(mContext, PostDetailsActivity::class.java).apply { putExtra("dataBundle", Bundle().apply { putBoolean("notification", true);putInt("type", 2); putInt("postId", postID) }) })
        }

        internal fun openProfileFragment(postUserID : Int) {
            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(ProfileFragment.newInstance(postUserID), "notification profile", R.id.flContainer)
        }

        fun bind(item: NotificationsNew) {
            val dateText = commentWeekFormatDateTwo(item.notificationDate)
            GlideApp.with(itemView.context).load(item.profilePhoto).apply(getCircularDarkRequestOptions()).into(itemView.findViewById<ImageView>(R.id.ivProfile))
            // Builds the name and action text, adding ": detail" only when the detail is not
            // blank, for example "Sam liked your post: Nice". The name's length is passed so the
            // helper can style that leading part.
            val string = SpannableString(getSpannableString(mContext, "${item.displayName} ${item.notificationActionText}${if(item.notificationDetailText.isNotBlank()) ": ${item.notificationDetailText}" else ""}", item.displayName.length))
            val dateString = SpannableString(getSpannableLightString(mContext, dateText, dateText.length))
            // TextUtils.concat keeps the spans of both parts while it joins them with a space.
            itemView.findViewById<TextView>(R.id.tvNotification).text = TextUtils.concat(string, " ", dateString)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CommentHolder, position: Int) {
        holder.bind(data[position])
    }
}
