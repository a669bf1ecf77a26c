/*
 * Lists users with unread posts, showing each user's photo, post preview, name, VIP mask and
 * verified badge. Click listeners are set once per holder in init. Each listener looks up its user
 * by adapterPosition when tapped, so a recycled holder acts on the user it currently shows. A row
 * tap starts PostDetailsActivity with a Bundle under "dataBundle". A tap on the photo or the name
 * adds a ProfileFragment to flContainer instead.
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
import com.jalnoto.bsochill.models.retrofitModels.response.UsersByUnreadPosts
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.fragments.ProfileFragment

/**
 * The top row of What's New: followed users with unread posts. A tap plays that user's unread
 * posts; the photo or name opens the profile.
 */
class WhatsNewListAdapter(private val mContext: Context, private val data: List<UsersByUnreadPosts>) :
        RecyclerView.Adapter<WhatsNewListAdapter.WhatsNewHolder>() {

    private val layoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhatsNewHolder {
        return WhatsNewHolder(layoutInflater.inflate(R.layout.row_followings, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: WhatsNewHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class WhatsNewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The photo and name views have their own listeners, so taps on them open the profile
            // and do not reach the row listener.
            itemView.findViewById<ImageView>(R.id.ivProfile).setOnClickListener { openProfile() }
            itemView.findViewById<TextView>(R.id.tv_username).setOnClickListener { openProfile() }
            itemView.setOnClickListener {
                // getOrNull covers a position of -1, for example while the row is being removed,
                // by ignoring the tap.
                val user = data.getOrNull(adapterPosition) ?: return@setOnClickListener
                mContext.startActivity(Intent(mContext, PostDetailsActivity::class.java)
                        .putExtra("dataBundle", Bundle().apply {
                            // userID is narrowed with toInt here and in openProfile, so the
                            // receiver reads it with getInt.
                            putInt("unreadUserId", user.userID.toInt())
                            putInt("type", 24)
                            putString("urUnreadList", "urUnreadList")
                        }))
            }
        }

        fun bind(user: UsersByUnreadPosts) {
            GlideApp.with(mContext).load(user.profilePhoto).apply(getCircularDarkRequestOptions())
                    .into(itemView.findViewById(R.id.ivProfile))
            GlideApp.with(mContext).load(user.postPreviewImage).apply(squareDarkRequestOptions)
                    .into(itemView.findViewById(R.id.ivDisplayImage))
            itemView.findViewById<TextView>(R.id.tv_username).text = user.displayName
            // The mask and badge are set both ways on each bind, because a recycled row may carry
            // the last user's state.
            itemView.findViewById<View>(R.id.viewMask).visibility = if (user.isVip) View.VISIBLE else View.GONE
            itemView.findViewById<View>(R.id.ivVerified).visibility = if (user.isVerified) View.VISIBLE else View.GONE
        }

        /**
         * mContext must be a BaseAppCompatActivity, since the cast fails otherwise; the fragment
         * is added to that activity's flContainer.
         */
        private fun openProfile() {
            val user = data.getOrNull(adapterPosition) ?: return
            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                    ProfileFragment.newInstance(user.userID.toInt()), "userProfile", R.id.flContainer)
        }
    }
}
