/*
 * Binds a list of posts to feed rows that show the author, counts, location, a thumbnail, a
 * media-type badge and a description, and wires each row to navigation. onCreateViewHolder
 * inflates one shared row layout, and onBindViewHolder passes both the post and the whole list to
 * LatestHolder.bind. bind sets every view's content and visibility in both directions, so a
 * recycled row never keeps the previous post's state. Taps on the author open a profile, tags open
 * a fragment, and a tap on the row opens the details activity. Fragment navigation casts mContext
 * to BaseAppCompatActivity and places fragments in R.id.flContainer.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.PostTypeObject
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.convertNumberToWords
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

/**
 * data is read by position for each row and is also the list handed to the details screen on a row
 * tap.
 */
class FollowingWhatsNewListAdapter (private var mContext: Context, private val data: ArrayList<Post>, private val type: Int, val gameId: Int?) :
    RecyclerView.Adapter<FollowingWhatsNewListAdapter.LatestHolder>() {

    /**
     * Created once from mContext and reused for every row this adapter inflates.
     */
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Built once and shared by all holders. The !! throws a NullPointerException while the adapter
     * is being built if build() returns null.
     */
    var readMoreOption: ReadMoreOption = ReadMoreOption.Builder(mContext)
        .textLength(60, 2)
        .build()!!

    /**
     * The view type argument is ignored, so every row uses the same layout. attachToRoot is false
     * because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): LatestHolder {
        val view = layoutInflater.inflate(R.layout.row_whatsnew_discover_new, parent, false)
        return LatestHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    /**
     * The full list goes along with the item so that the row's click handler can forward every
     * post and not just this one.
     */
    override fun onBindViewHolder(holder: LatestHolder, position: Int) {

        holder.bind(data[position], data)
    }


    /**
     * An inner class so holders can reach mContext and the shared readMoreOption. Views are found
     * with findViewById on every bind and are not cached.
     */
    inner class LatestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(post: Post, list: List<Post>) {

            itemView.findViewById<TextView>(R.id.tvViewCount).text = convertNumberToWords(post.views)
            itemView.findViewById<TextView>(R.id.tvLikeCount).text = convertNumberToWords(post.favorites)
            itemView.findViewById<TextView>(R.id.tvCommentCount).text = convertNumberToWords(post.comments)
            // The heart's selected state mirrors whether the viewer has favorited the post.
            itemView.findViewById<ImageView>(R.id.ivHeart).isSelected = post.isFavorited
            GlideApp.with(mContext).load(post.profilePhoto).apply(getCircularDarkRequestOptions()).into(itemView.findViewById(R.id.ivProfileImage))
            itemView.findViewById<TextView>(R.id.tvName).text = post.displayName

            // Both layout params are changed in place and then assigned back to their views, so
            // the new start margins take effect.
            val params: ConstraintLayout.LayoutParams = itemView.findViewById<TextView>(R.id.tvName).layoutParams as ConstraintLayout.LayoutParams
            val params2: LinearLayout.LayoutParams = itemView.findViewById<FrameLayout>(R.id.flDescription).layoutParams as LinearLayout.LayoutParams
            // VIP posts show the mask view and push the name and description in by dimen_14. Other
            // posts hide the mask with INVISIBLE, which keeps its space, and use dimen_8.
            if (post.isVip) {
                itemView.findViewById<View>(R.id.viewMask).visibility = View.VISIBLE
                params2.marginStart = mContext.resources.getDimensionPixelSize(R.dimen.dimen_14)
                params.marginStart = mContext.resources.getDimensionPixelSize(R.dimen.dimen_14)
            } else {
                itemView.findViewById<View>(R.id.viewMask).visibility = View.INVISIBLE
                params2.marginStart = mContext.resources.getDimensionPixelSize(R.dimen.dimen_8)
                params.marginStart = mContext.resources.getDimensionPixelSize(R.dimen.dimen_8)
            }
            // Assigning layoutParams makes the view request a new layout with the updated margins.
            itemView.findViewById<TextView>(R.id.tvName).layoutParams = params
            itemView.findViewById<FrameLayout>(R.id.flDescription).layoutParams = params2

            itemView.findViewById<TextView>(R.id.tvLocation).text = post.postLocation
            println("Location ==" + post.postLocation)
            // A non-empty location shows the pin and the separator dot. An empty location removes
            // both with GONE, so they take no space.
            if (post.postLocation.isNotEmpty() || post.postLocation != "") {
                itemView.findViewById<ImageView>(R.id.ivLocation).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivDot).visibility = View.VISIBLE
            } else {
                if (post.postLocation.trim().isBlank()) {
                    itemView.findViewById<ImageView>(R.id.ivLocation).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivDot).visibility = View.GONE

                }
            }

            // The first story item supplies the thumbnail, so storyContents must hold at least one
            // element. An empty list throws IndexOutOfBoundsException here.
            val get = post.storyContents[0]

            GlideApp.with(mContext)
                .load(get.storyItemThumbnail)
                .apply(squareDarkRequestOptions)
                .into(itemView.findViewById(R.id.ivFeedImage))
            // The badge uses GONE, not INVISIBLE, when the author is not verified, so it leaves no
            // gap.
            if (post.isVerified) {
                itemView.findViewById<ImageView>(R.id.iv_verified).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_verified).visibility = View.GONE
            }
            // Types 5 and 6 show the video icon. For type 7 the icon depends on content: more than
            // one item shows the gallery icon, and a single item ending in ".mp4" shows the video
            // icon. Anything else hides it.
            when (post.postTypeID) {
                5, 6 -> {
                    itemView.findViewById<ImageView>(R.id.ivStory).setImageResource(R.drawable.ic_video)
                    itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.VISIBLE
                }
                7 -> {
                    if (post.storyContents.size > 1) {
                        itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStory).setImageResource(R.drawable.ic_gallery_new)
                    } else if (post.storyContents.size == 1) {
                        // The true argument makes the match ignore case, so a single item named
                        // "clip.MP4" also gets the video icon.
                        if (post.storyContents[0].storyItemContent.endsWith(".mp4", true)) {
                            itemView.findViewById<ImageView>(R.id.ivStory)
                                .setImageResource(R.drawable.ic_video)
                            itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.GONE
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.GONE
                    }


                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.ivStory).visibility = View.GONE
                }
            }

            // The profile image and the name both open the author's profile by numeric userID.
            itemView.findViewById<ImageView>(R.id.ivProfileImage).setOnClickListener {
                openProfile(post.userID)
            }
            itemView.findViewById<TextView>(R.id.tvName).setOnClickListener {
                openProfile(post.userID)
            }

            // The location text is removed when it is empty and filled again otherwise, because a
            // recycled row may have hidden it.
            if (post.postLocation.isEmpty()) {
                itemView.findViewById<TextView>(R.id.tvLocation).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvLocation).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvLocation).text = post.postLocation
            }
            // Text made only of whitespace, for example "   ", hides the whole description frame.
            if (post.postText.trim().isBlank()) {
                itemView.findViewById<FrameLayout>(R.id.flDescription).visibility = View.GONE
            } else {
                itemView.findViewById<FrameLayout>(R.id.flDescription).visibility = View.VISIBLE
                if (post.postText != "" && post.postText.isNotEmpty()) {
                    val descriptionText = post.postText

                    // Hashtags and mentions need the clickable link view
                    if (descriptionText.contains("#") || descriptionText.contains("@")) {
                        // The plain and linkable description views share flDescription, and each
                        // branch shows exactly one of them.
                        itemView.findViewById<TextView>(R.id.tvDescriptionNormal).visibility = View.GONE

                        itemView.findViewById<LinkableTextView>(R.id.tvPlaceDescription).visibility = View.VISIBLE
                        // The text is trimmed only on this path. setText returns the view, so
                        // addLinks and build can be chained after it.
                        itemView.findViewById<LinkableTextView>(R.id.tvPlaceDescription).setText(descriptionText.trim()).addLinks(mutableListOf<Link>().apply {
                            add(Link(Pattern.compile("string")).apply {
                                textColor = Color.BLACK
                                textStyle = Link.TextStyle.BOLD
                            })
                            // Matches '#' followed by word characters. In "Nice #sunset!" only
                            // "#sunset" becomes a bold, non-underlined link.
                            add(Link(Pattern.compile("(#\\w+)")).apply {
                                textColor = Color.BLACK
                                textStyle = Link.TextStyle.BOLD
                                isUnderlined = false
                                clickListener = object : Link.OnClickListener {
                                    override fun onClick(text: String) {
                                        // The cast needs the hosting context to be a
                                        // BaseAppCompatActivity; any other context throws
                                        // ClassCastException. The fragment is added to flContainer
                                        // through the sliding back-stack helper.
                                        val supportFragmentManager = (mContext as BaseAppCompatActivity).supportFragmentManager
                                        val fragment: Fragment = HashTagPostListFragment.newInstance(text)
                                        val string = mContext.getString(R.string.hash_tags)
                                        supportFragmentManager.addSlidingFragmentBackStack(fragment, string, R.id.flContainer)

                                    }
                                }
                            })
                            // A mention opens ProfileFragment through its String factory with the
                            // clicked text. openProfile instead uses the Int factory with a user
                            // ID.
                            add(Link(Pattern.compile("(@\\w+)")).apply {
                                textColor = Color.BLACK
                                textStyle = Link.TextStyle.BOLD
                                isUnderlined = false
                                clickListener = object : Link.OnClickListener {
                                    override fun onClick(text: String) {
                                        val supportFragmentManager = (mContext as BaseAppCompatActivity).supportFragmentManager
                                        val fragment: Fragment = ProfileFragment.newInstance(text)
                                        val string = mContext.getString(R.string.hash_tags)
                                        supportFragmentManager.addSlidingFragmentBackStack(fragment, string, R.id.flContainer)

                                    }
                                }
                            })
                        }).build()
                    } else {
                        // This path is for text without '#' or '@'. The full untrimmed text is set
                        // first, and then the shared ReadMoreOption is applied to the same view
                        // with the same text.
                        itemView.findViewById<LinkableTextView>(R.id.tvPlaceDescription).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvDescriptionNormal).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvDescriptionNormal).text = post.postText
                        readMoreOption.addReadMoreTo(itemView.findViewById<TextView>(R.id.tvDescriptionNormal), post.postText)

                    }
                } else {
                    itemView.findViewById<FrameLayout>(R.id.flDescription).visibility = View.GONE
                }
            }
            // A row tap launches PostDetailsActivity with a "dataBundle" that carries fixed
            // channelId, typeId and type values, the whole list and this row's position.
            // adapterPosition is read when the tap happens, so tapping the third row sends 2 even
            // if rows moved after binding.
            itemView.setOnClickListener {
                mContext.startActivity(
                    Intent(mContext, PostDetailsActivity::class.java).apply {
                        putExtra("dataBundle", Bundle().apply {
                            putInt("channelId", 3)
                            putInt("typeId", 124)
                            // The cast holds because onBindViewHolder always passes data, which is
                            // an ArrayList.
                            putParcelableArrayList("list", list as ArrayList<Post>)
                            putInt("type", 18)
                            putBoolean("getPostLiked", true)
                            putInt("position", adapterPosition)
                        })
                    }
                )
            }

        }

        /**
         * Opens the profile for a numeric user ID under the back-stack name "userProfile", using
         * the same activity cast as the link handlers.
         */
        fun openProfile(profileId: Int) {
            val supportFragmentManager = (mContext as BaseAppCompatActivity).supportFragmentManager
            val fragment: Fragment = ProfileFragment.newInstance(profileId)
            supportFragmentManager.addSlidingFragmentBackStack(fragment, "userProfile", R.id.flContainer)
        }

    }


}
