/*
 * Binds a list of posts into rows that show the author, a thumbnail, a type badge and a caption,
 * and wires taps to profiles, hashtag lists and a details screen. onCreateViewHolder inflates each
 * row, and onBindViewHolder hands LatestHolder.bind the post together with the adapter's whole
 * list. bind resets every view it touches on each call, because rows are recycled between posts.
 * Every navigation step casts mContext to BaseAppCompatActivity, so the adapter must be built with
 * that activity as its context.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.customViews.readMoreTextView.Link
import com.jalnoto.bsochill.views.customViews.readMoreTextView.LinkableTextView
import com.jalnoto.bsochill.views.customViews.readMoreTextView.ReadMoreOption
import com.jalnoto.bsochill.views.fragments.HashTagPostListFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import java.util.regex.Pattern

class WhatsNewDiscoverListBackup(var mContext: Context, private val data: ArrayList<Post>, private val type: Int, val gameId: Int?) :
        RecyclerView.Adapter<WhatsNewDiscoverListBackup.LatestHolder>() {

    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Built once and shared by every row; the non-null assertion throws at construction if build
     * returns null.
     */
    var readMoreOption: ReadMoreOption =
            ReadMoreOption.Builder(mContext)
                    .textLength(60, 2)
                    .build()!!

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: LatestHolder, position: Int) {
        // The full backing list goes to each row so a tap can hand all posts to the details
        // screen, not just the tapped one.
        holder.bind(data[position],data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatestHolder {
        return LatestHolder(layoutInflater.inflate(R.layout.row_whatsnew_discover, parent, false))
    }

    inner class LatestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The drawable is captured at inflation, before any bind can replace it through
         * setImageResource for type 7 posts, so a recycled row can still get it back.
         */
        private val storyDrawable = itemView.findViewById<ImageView>(R.id.ivStory).drawable

        fun bind(post: Post,list:List<Post>) {
            GlideApp.with(mContext).load(post.profilePhoto).apply(getCircularDarkRequestOptions()).into(itemView.findViewById<ImageView>(R.id.ivProfileImage))
            itemView.findViewById<TextView>(R.id.tvName).text = post.displayName
            // Both branches set the value so a recycled row never keeps the previous post's state.
            if (post.isVip)
                itemView.findViewById<View>(R.id.viewMask).visibility = View.VISIBLE
            else
                itemView.findViewById<View>(R.id.viewMask).visibility = View.INVISIBLE

            itemView.findViewById<TextView>(R.id.tvLocation).text = post.postLocation

            // Indexes the first story item unguarded, so every bound post needs at least one entry
            // in storyContents.
            GlideApp.with(mContext).load((post.storyContents[0]).storyItemThumbnail).apply(squareDarkRequestOptions).into(itemView.findViewById<ImageView>(R.id.ivFeedImage))
            if (post.isVerified)
                itemView.findViewById<ImageView>(R.id.iv_verified).visibility = View.VISIBLE
            else
                itemView.findViewById<ImageView>(R.id.iv_verified).visibility = View.GONE

            when {
                // Types 5 and 6 make ivStory visible with the drawable it was inflated with.
                post.postTypeID == 5 || post.postTypeID == 6 -> {
                    itemView.findViewById<ImageView>(R.id.ivStory).setImageDrawable(storyDrawable)
                    itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.VISIBLE

                }
                post.postTypeID == 7 -> {

                    when {
                        // For type 7, more than one item shows the gallery icon. A single item
                        // whose content ends in ".mp4", compared case-insensitively so "clip.MP4"
                        // matches, shows the video icon. Anything else hides the badge.
                        post.storyContents.size > 1 -> {
                            itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.VISIBLE
                            itemView.findViewById<ImageView>(R.id.ivStory).setImageResource(R.drawable.ic_gallery_new)
                        }
                        (post.storyContents.size == 1 && (post.storyContents[0]).storyItemContent.endsWith(".mp4", true)) -> {
                            itemView.findViewById<ImageView>(R.id.ivStory).setImageResource(R.drawable.ic_video)
                            itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.VISIBLE
                        }
                        else -> itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.GONE
                    }
                }
                else -> itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.GONE
            }

            itemView.findViewById<ImageView>(R.id.ivProfileImage).setOnClickListener { openProfile(post.userID) }
            itemView.findViewById<TextView>(R.id.tvName).setOnClickListener { openProfile(post.userID) }

            // An empty location collapses the view with GONE so it takes no space in the row.
            if (post.postLocation.isEmpty())
                itemView.findViewById<TextView>(R.id.tvLocation).visibility =View.GONE
            else {
                itemView.findViewById<TextView>(R.id.tvLocation).visibility =View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvLocation).text = post.postLocation
            }
            val trimmedText = post.postText.trim()
            // The check uses trimmed text, so a caption of only spaces or newlines hides the whole
            // description frame.
            if (trimmedText.isBlank())
                itemView.findViewById<FrameLayout>(R.id.flDescription).visibility = View.GONE
            else {
                itemView.findViewById<FrameLayout>(R.id.flDescription).visibility = View.VISIBLE
                // The raw caption decides which of the two description views is shown, and the
                // other is always hidden. This keeps a recycled row from showing both.
                if (post.postText.contains("#") || post.postText.contains("@")) {
                    itemView.findViewById<TextView>(R.id.tvDescriptionNormal).visibility = View.GONE
                    itemView.findViewById<LinkableTextView>(R.id.tvPlaceDescription).visibility = View.VISIBLE

                    itemView.findViewById<LinkableTextView>(R.id.tvPlaceDescription).setText(trimmedText).addLinks(mutableListOf(
                            Link(Pattern.compile("string")).apply {
                                setTextColor(R.color.black)
                                setTextStyle(Link.TextStyle.BOLD)
                            },
                            Link(Pattern.compile("(#\\w+)")).apply {
                                setTextColor(R.color.black)
                                setTextStyle(Link.TextStyle.BOLD)
                                setUnderlined(true)
                                setClickListener { clickedText ->
                                    (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(HashTagPostListFragment.newInstance(clickedText), mContext.getString(R.string.hash_tags), R.id.flContainer)
                                }
                            },
                            Link(Pattern.compile("(@\\w+)")).apply {
                                setTextColor(R.color.black)
                                setTextStyle(Link.TextStyle.BOLD)
                                setUnderlined(true)
                                setClickListener { clickedText ->
                                    (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(ProfileFragment.newInstance(clickedText), mContext.getString(R.string.hash_tags), R.id.flContainer)
                                }
                            }
                            )).build()

                } else {
                    itemView.findViewById<LinkableTextView>(R.id.tvPlaceDescription).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvDescriptionNormal).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvDescriptionNormal).text = post.postText
                    // Plain captions get the shared read-more handling instead of link parsing.
                    readMoreOption.addReadMoreTo(itemView.findViewById<TextView>(R.id.tvDescriptionNormal), post.postText)
                }
            }

            // adapterPosition is read inside the listener when the row is tapped, so it gives the
            // row's current position rather than the one at bind time.
            itemView.setOnClickListener {
                val intent = Intent(mContext, PostDetailsActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("channelId", 3)
                bundle.putInt("typeId", 124)
                // The cast holds because onBindViewHolder always passes the adapter's ArrayList.
                bundle.putParcelableArrayList("list", list as ArrayList<Post>)
                bundle.putInt("type", 18)
                bundle.putInt("position", adapterPosition)
                intent.putExtra("dataBundle", bundle)
                mContext.startActivity(intent)
            }
        }

        /**
         * Profile image and name taps use the numeric userID. The fragment is added over
         * flContainer on the back stack under the "userProfile" tag.
         */
        fun openProfile(profileId: Int) {
            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(ProfileFragment.newInstance(profileId), "userProfile", R.id.flContainer)
        }
    }
}
