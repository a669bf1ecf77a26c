/*
 * Binds each followed user to a row showing their avatar, a post preview image, their display name
 * and an optional verified badge. The adapter inflates rows and hands each item to
 * FollowingsViewHolder.bind. That method adjusts margins and widths on the row's ConstraintLayout
 * params, loads both images through GlideApp, and wires the click listeners. Tapping the avatar or
 * the name pushes a ProfileFragment through the host activity's fragment manager. Tapping anywhere
 * else on the row opens PostDetailsActivity with a bundle built from the user's id. Because rows
 * are recycled, bind resets each layout value it may change before applying the per-user
 * adjustments.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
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
 * mContext must be a BaseAppCompatActivity for profile clicks to work, since openProfile casts it;
 * the list is read by position and is never changed here.
 */
class FollowingsListAdapter(private val mContext: Context, private val data: List<UsersByUnreadPosts>) :
    RecyclerView.Adapter<FollowingsListAdapter.FollowingsViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): FollowingsViewHolder {
        return FollowingsViewHolder(layoutInflater.inflate(R.layout.row_followings, viewGroup, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: FollowingsViewHolder, position: Int) {
        holder.bind(data[position], position)
    }

    inner class FollowingsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Read once per holder from the freshly inflated layout, so bind can restore the name
         * width after an earlier item switched it to WRAP_CONTENT.
         */
        private val defaultUserNameWidth = view.findViewById<TextView>(R.id.tv_username).layoutParams.width
        /**
         * The layout's own left margin for the badge, restored in bind for the same reason as the
         * width above.
         */
        private val defaultVerifiedBadgeLeftMargin =
            (view.findViewById<ImageView>(R.id.ivVerified).layoutParams as ConstraintLayout.LayoutParams).leftMargin

        fun bind(users: UsersByUnreadPosts, pos: Int) {

            val layoutProfile = itemView.findViewById<ImageView>(R.id.ivProfile)
            val layoutParamsProfile = layoutProfile.layoutParams as ConstraintLayout.LayoutParams

            val verifiedBadge = itemView.findViewById<ImageView>(R.id.ivVerified)
            val layoutParamsVerifiedBadge = verifiedBadge.layoutParams as ConstraintLayout.LayoutParams

            val layoutUserName = itemView.findViewById<TextView>(R.id.tv_username)
            val layoutParamsUserName = layoutUserName.layoutParams as ConstraintLayout.LayoutParams

            // VIP rows give the name a larger top margin (dimen_12 instead of dimen_8) and show
            // the mask view; the avatar margin is dimen_8 in both cases, and both branches set
            // every value so a recycled row never keeps the other state.
            if (users.isVip) {
                layoutParamsProfile.topMargin = itemView.resources.getDimensionPixelSize(R.dimen.dimen_8)
                layoutParamsUserName.topMargin = itemView.resources.getDimensionPixelSize(R.dimen.dimen_12)
                itemView.findViewById<View>(R.id.viewMask).visibility = View.VISIBLE

            } else {
                layoutParamsProfile.topMargin = itemView.resources.getDimensionPixelSize(R.dimen.dimen_8)
                layoutParamsUserName.topMargin = itemView.resources.getDimensionPixelSize(R.dimen.dimen_8)
                itemView.findViewById<View>(R.id.viewMask).visibility = View.GONE
            }


            GlideApp.with(itemView.context)
                .load(users.profilePhoto)
                .apply(getCircularDarkRequestOptions())
                .into(itemView.findViewById(R.id.ivProfile))

            GlideApp.with(itemView.context)
                .load(users.postPreviewImage)
                .apply(squareDarkRequestOptions)
                .into(itemView.findViewById(R.id.ivDisplayImage))

            itemView.findViewById<TextView>(R.id.tv_username).text = users.displayName

            if (users.isVerified) {
                itemView.findViewById<ImageView>(R.id.ivVerified).visibility = View.VISIBLE

            } else {
                itemView.findViewById<ImageView>(R.id.ivVerified).visibility = View.GONE

            }

            // Restore the defaults first: a holder that last showed a short verified name would
            // otherwise keep WRAP_CONTENT and the dimen_4 margin when it is rebound to a long
            // name.
            layoutParamsUserName.width = defaultUserNameWidth
            layoutParamsVerifiedBadge.leftMargin = defaultVerifiedBadgeLeftMargin

            if (users.isVerified) {

                // Short names wrap their content so the badge sits right next to them
                if (users.displayName.length <= 7) {
                    // For example "Alice" (5 characters) takes this branch, while "Alexandra" (9
                    // characters) keeps the default width and badge margin.
                    layoutParamsUserName.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParamsVerifiedBadge.leftMargin =
                        itemView.resources.getDimensionPixelSize(R.dimen.dimen_4)
                }

                itemView.findViewById<ImageView>(R.id.ivVerified).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.ivVerified).visibility = View.GONE
            }

            // Assigning the params back makes each view request a new layout, so the edited
            // margins and width take effect.
            itemView.findViewById<TextView>(R.id.tv_username).layoutParams = layoutParamsUserName
            itemView.findViewById<ImageView>(R.id.ivProfile).layoutParams = layoutParamsProfile

            // Listeners are replaced on every bind, so a click always uses the user currently
            // bound to this holder.
            itemView.findViewById<ImageView>(R.id.ivProfile).setOnClickListener {
                openProfile(users.userID)
            }

            itemView.findViewById<TextView>(R.id.tv_username).setOnClickListener {
                openProfile(users.userID)
            }

            // All extras are nested in one Bundle stored under the key dataBundle, so a reader
            // must fetch that bundle before the three values inside it.
            itemView.setOnClickListener {
                mContext.startActivity(
                    Intent(
                        mContext,
                        PostDetailsActivity::class.java
                    ).putExtra("dataBundle", Bundle().apply {
                        putInt("unreadUserId", users.userID.toInt())
                        putInt("type", 24)
                        putString("urUnreadList", "urUnreadList")
                    })
                )
            }
        }


        /**
         * The cast throws ClassCastException if mContext is any other kind of Context; the profile
         * fragment goes into flContainer under the name userProfile through
         * addSlidingFragmentBackStack.
         */
        fun openProfile(userID: Long) {
            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                ProfileFragment.newInstance(
                    userID.toInt()
                ), "userProfile", R.id.flContainer
            )

        }
    }
}
