/*
 * Shows challenges as RecyclerView rows with avatar, challenge image, name, title, type,
 * description and reward, and turns taps into fragment navigation. The adapter treats its context
 * as a BaseAppCompatActivity, both in init and when navigating, so it must be built with that
 * activity. It also needs device data already saved in the activity's preferences. Each row is
 * filled by FeedHolder.bind. Image taps open the challenge details, and name or avatar taps open
 * the poster's profile. Both push a sliding fragment into flContainer on the activity's back
 * stack.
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
import com.jalnoto.bsochill.models.appModels.ExploreDetails
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.customViews.readMoreTextView.LinkableTextView
import com.jalnoto.bsochill.views.customViews.readMoreTextView.ReadMoreOption
import com.jalnoto.bsochill.views.fragments.ExploreDetailsFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment

class ChallengeListUpdatedAdapter(private val mContext: Context, private val data: List<Challenges>) :
        RecyclerView.Adapter<ChallengeListUpdatedAdapter.FeedHolder>() {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Read once in init with !!, so building the adapter throws a NullPointerException if the
     * preferences hold no device data.
     */
    private var deviceData: LoginResponse
    var userPrefs: UserPreferences

    // ReadMoreOption determines the maximum length of the description text
    var readMoreOption: ReadMoreOption
    var getJobId: Long? = null

    init {
        // The cast throws a ClassCastException if the adapter is given any other kind of Context.
        this.userPrefs = (mContext as BaseAppCompatActivity).userPreferences
        deviceData = userPrefs.deviceData!!

        readMoreOption = ReadMoreOption.Builder(mContext)
                .textLength(160, 2)
                .build()!!
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedHolder {
        val view = layoutInflater.inflate(R.layout.row_challenge_updated, parent, false)
        return FeedHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: FeedHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class FeedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Challenges) {
            // Views are looked up with findViewById on every bind rather than cached in the
            // holder, and Glide loads both images with dark placeholder options.
            GlideApp.with(itemView.context).load(item.profilePhoto).apply(getCircularDarkRequestOptions()).into(itemView.findViewById<ImageView>(R.id.ivProfileImage))
            GlideApp.with(itemView.context).load(item.challengeImage).apply(squareDarkRequestOptions).into(itemView.findViewById<ImageView>(R.id.ivFeedImage))
            itemView.findViewById<TextView>(R.id.tvName).text = item.displayName
            itemView.findViewById<TextView>(R.id.tvTitle).text = item.challengeTitle
            // The location label shows the challenge type ID, not a place.
            itemView.findViewById<TextView>(R.id.tvLocation).text = item.challengeTypeID
            // Visibility is set on each bind so a recycled row always shows the plain description
            // and reward and hides the price, whatever state it held before.
            itemView.findViewById<LinkableTextView>(R.id.tvDescription).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvDescriptionNormal).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvDescriptionNormal).text = item.challengeDescription
            itemView.findViewById<TextView>(R.id.tvRewards).text = item.challengeReward

            itemView.findViewById<TextView>(R.id.tvRewards).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.ivRewards).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvPrice).visibility = View.GONE
            // The click lambda captures the item from this bind, so it opens the challenge that
            // was bound even if the list shifts later.
            itemView.findViewById<ImageView>(R.id.ivFeedImage).setOnClickListener {
                openChallenge(item)
            }

            itemView.findViewById<TextView>(R.id.tvName).setOnClickListener {
               // The position is read at tap time; it is NO_POSITION while the holder is being
               // removed or the list is relayouting, and the tap is then ignored.
               if (adapterPosition != RecyclerView.NO_POSITION) openProfile(data[adapterPosition].userID)
            }
            itemView.findViewById<ImageView>(R.id.ivProfileImage).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) openProfile(data[adapterPosition].userID)
            }

            // A later setOnClickListener on the same view replaces the earlier one, so this is the
            // listener that handles taps on the name.
            itemView.findViewById<TextView>(R.id.tvName).setOnClickListener {
              if (adapterPosition != RecyclerView.NO_POSITION) openProfile(data[adapterPosition].userID)
            }
        }

        fun openProfile(profileId: Int) {
            // Adds the profile with the back-stack tag "userProfile", so Back returns to this
            // list.
            var frag = ProfileFragment.newInstance(profileId)
            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(frag, "userProfile", R.id.flContainer)
        }

        fun openChallenge(item: Challenges) {
            // The details model is built from this row's challenge fields, with a fixed first
            // argument and null for the last.
            val explore = ExploreDetails(7, item.challengeID,
                    item.challengeTitle, item.challengeImage,
                    item.challengeEndDate, item.challengeDescription, null)
            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(ExploreDetailsFragment.newInstance(explore), "explore Details", R.id.flContainer)
        }

    }
}
