/*
 * Shows a list of posts as a grid of cards in a RecyclerView and handles the taps on each card.
 * The adapter holds the post list and passes each row to LatestHolder.bind, which loads images
 * with Glide and uses the adapter's type value to decide which header views appear. Tapping a card
 * opens post details and tapping a profile opens a profile fragment. The more button opens a popup
 * whose choices toggle comments, stars or pinning, or delete the post, through RestClient calls.
 * Toggles change the shared Post object at once and the callbacks undo the change when the server
 * refuses, while a delete removes the row only after the server accepts it.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import android.support.v7.widget.ListPopupWindow
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.MoreOptions
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.request.PostCommentStatus
import com.jalnoto.bsochill.models.retrofitModels.request.PostPinStatus
import com.jalnoto.bsochill.models.retrofitModels.request.PostStarStatus
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.repository.retrofit.ACTION_DELETE_OWN_POST
import com.jalnoto.bsochill.repository.retrofit.ACTION_DELETE_OTHER_POST
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.circularRequestOptions
import com.jalnoto.bsochill.utils.screenWidth
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.viewInterfaces.UpdateMyPosts

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mContext must be a BaseAppCompatActivity, because the field initializers below cast it and would
 * throw ClassCastException otherwise. The holder changes data in place, and gameId is read only
 * when type is 17 or 18.
 */
class InstaGridAdapter(var mContext: Context, val data: ArrayList<Post>, private val type: Int, val gameId: Int?) :
        RecyclerView.Adapter<InstaGridAdapter.LatestHolder>() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Read once at construction, so the pin, comment, star and delete requests use the user data
     * as it was then. moreOptionsDialog and the type 8 branch of bind read userPrefs.deviceData
     * again on each call.
     */
    private val deviceData = (mContext as BaseAppCompatActivity).userPreferences.deviceData
    val userPrefs = (mContext as BaseAppCompatActivity).userPreferences

    /**
     * viewType is ignored, so every row uses the row_insta layout and a single holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatestHolder =
            LatestHolder(layoutInflater.inflate(R.layout.row_insta, parent, false))

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: LatestHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class LatestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val updatePostList = object : UpdateMyPosts {
            override fun updatePostList(position: Int, action: Int, post: Post) {
                when (action) {
                    1, 2 -> {
                        data[position] = post
                        notifyDataSetChanged()
                    }
                    5 -> {
                        data[position] = post
                        notifyDataSetChanged()
                    }
                    4 -> {
                        if (data.isNotEmpty()) {
                            data.removeAt(position)
                            notifyItemRemoved(position)
                        }
                    }
                }
            }
        }

        init {
            // The listeners are set once per holder and read adapterPosition when the tap happens,
            // not at bind time. A recycled holder therefore acts on whichever post it currently
            // shows.
            itemView.findViewById<ImageView>(R.id.ivProfile).setOnClickListener { openProfileFragment(data[adapterPosition].userID) }
            itemView.findViewById<TextView>(R.id.tvProfile).setOnClickListener { openProfileFragment(data[adapterPosition].userID) }
            itemView.setOnClickListener { openPostDetailsFragment() }
            itemView.findViewById<ImageView>(R.id.ivMore).setOnClickListener { moreOptionsDialog() }
        }

        private fun moreOptionsDialog() {
            // The labels are rebuilt from the post's current flags each time the popup opens. For
            // example, a post with isPinned true offers unpin_post. The number paired with each
            // label is the action that the click handler below switches on.
            val post = data[adapterPosition]
            var moreOptions = ArrayList<MoreOptions>()

            // Only the owner of the post gets options
            val userID = post.userID
            val deviceData = userPrefs.deviceData
            if (deviceData != null && userID == deviceData.userID) {
                moreOptions.add(MoreOptions(if (post.isCommentsOn) mContext.getString(R.string.turn_off_comments)
                else mContext.getString(R.string.turn_on_comments), 1))
                moreOptions.add(MoreOptions(if (post.isStarsOn) mContext.getString(R.string.turn_off_stars)
                else mContext.getString(R.string.turn_on_stars), 2))
                moreOptions.add(MoreOptions(mContext.getString(if (post.isPinned) R.string.unpin_post else R.string.pin_post), 5))
                moreOptions.add(MoreOptions(mContext.getString(R.string.delete), 4))
            }

            val window = ListPopupWindow(mContext)
            // ArrayAdapter fills tvPopup with each MoreOptions item's toString().
            window.setAdapter(ArrayAdapter(mContext, R.layout.row_pop_up_item, R.id.tvPopup, moreOptions))
            // Here position is the row index in the popup, so it indexes moreOptions and not the
            // adapter's data.
            window.setOnItemClickListener { _, _, position, _ ->
                val action = moreOptions[position].action
                when (action) {
                    1 -> {
                        // The request is sent with the negated flag before the local flag is
                        // flipped, so both end up with the same new value. An error reply undoes
                        // the local flip.
                        changeCommenting(!data[adapterPosition].isCommentsOn)
                        data[adapterPosition].isCommentsOn = !data[adapterPosition].isCommentsOn
                    }
                    2 -> {
                        changeStarring(!data[adapterPosition].isStarsOn)
                        data[adapterPosition].isStarsOn = !data[adapterPosition].isStarsOn
                    }
                    5 -> {
                        changePinning(!data[adapterPosition].isPinned)
                        data[adapterPosition].isPinned = !data[adapterPosition].isPinned
                    }
                    4 -> {
                        // Deleting needs a confirmation. Only YES calls deletePost, and NO just
                        // closes the dialog.
                        val alertDIalog = AlertDialog.Builder(mContext)
                                .setMessage("Are you sure want to Delete this post?")
                                .setNegativeButton("NO", null)
                                .setPositiveButton("YES") { dialog, which ->
                                    dialog.dismiss()
                                    deletePost()
                                }
                                .create()
                        alertDIalog.show()
                    }
                }
                // The popup closes right after any choice, before the delete confirmation has been
                // answered.
                window.dismiss()
            }
            window.anchorView = itemView.findViewById<View>(R.id.hiddenView)
            window.isModal = true
            // The popup is half the screen wide, so 540 px on a 1080 px screen. It is anchored to
            // hiddenView, and modal mode makes it take focus.
            window.width = screenWidth / 2
            window.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.show()
        }

        private fun openPostDetailsFragment() {
            val activity = mContext as BaseAppCompatActivity
            val intent = Intent(mContext, PostDetailsActivity::class.java)
            val bundle = Bundle()
            // The whole list goes to PostDetailsActivity together with the tapped position, not
            // just the tapped post.
            bundle.putParcelableArrayList("postList", data)
            bundle.putInt("position", adapterPosition)
            bundle.putBoolean("getPostLiked", true)
            bundle.putInt("type", type)
            // gameId!! throws if type is 17 and gameId is null; for type 18 it holds the channel id.
            if (type == 17) bundle.putInt("gameId", gameId!!)
            if (type == 18) bundle.putInt("channelId", gameId!!)

            // The keys sit in a nested bundle under "dataBundle", so the receiver has to read that
            // bundle before it can read them.
            intent.putExtra("handleCallBacks", true)
            intent.putExtra("dataBundle", bundle)
            // The result returns to the hosting activity's onActivityResult with request code 13.
            activity.startActivityForResult(intent, 13)
        }

        private fun openProfileFragment(userID: Int) {
            // Only types 2 and 9 open a profile, and for any other type a profile tap does
            // nothing. Type 9 skips the current user's own profile, and a null deviceData counts
            // as a different user, so the profile opens.
            when (type) {
                2 -> {
                    (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                            ProfileFragment.newInstance(userID), "latest User Profile", R.id.flContainer)
                }
                9 -> {
                    val data = deviceData
                    if (data == null || data.userID != userID) {
                        (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                                ProfileFragment.newInstance(userID), "starred User Profile", R.id.flContainer)
                    }
                }
            }
        }

        /**
         * pinning is the new value being requested. The Post object is captured before the call is
         * enqueued, so the callback resets the flag on that same object even if the rows shift
         * while the request is in flight.
         */
        private fun changePinning(pinning: Boolean) {
            deviceData?.run {
                val userID = deviceData!!.userID
                val userAuthenticationKey = deviceData!!.userAuthenticationKey
                val membershipTypeID = deviceData!!.membershipTypeID
                val userDeviceID = deviceData!!.userDeviceID
                val app_ID = APP_ID
                val api_KEY = API_KEY
                // The same VERSION_ID goes in this slot of every request below.
                val post = data[adapterPosition]
                val postPinStatus = PostPinStatus(data[adapterPosition].postID, pinning, userID, userAuthenticationKey, membershipTypeID, userDeviceID, app_ID, VERSION_ID, api_KEY)
                RestClient.getClient().apiPostPinStat(postPinStatus)
                        .enqueue(object : Callback<PojoActionResponse> {
                            // Pin failures show a toast and undo the local flip. Comment and star
                            // failures show a toast, and an error reply undoes their flip too. A
                            // failed delete shows a toast and keeps the row.
                            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                                post.isPinned = !pinning
                                notifyDataSetChanged()
                                showToast(t.localizedMessage, mContext)
                            }

                            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                                // A null body, as with an HTTP error reply, gives null != 0 and so
                                // also counts as a refusal. The toast then falls back to
                                // response.message(). Only a body with apiResponseTypeID 0 keeps
                                // the new value.
                                if (response.body()?.apiResponseTypeID != 0) {
                                    post.isPinned = !pinning
                                    notifyDataSetChanged()
                                    showToast(response.body()?.apiResponseMessage ?: response.message(), mContext)
                                }
                            }
                        })
            }
        }

        /**
         * Follows the same steps as changePinning, but a refusal only resets isCommentsOn and does
         * not notify the adapter. Nothing in bind reads this flag, so the row looks the same
         * either way, and the popup labels pick up the restored value the next time it opens.
         */
        private fun changeCommenting(commenting: Boolean) {
            deviceData?.run {
                val userID = deviceData!!.userID
                val userAuthenticationKey = deviceData!!.userAuthenticationKey
                val membershipTypeID = deviceData!!.membershipTypeID
                val userDeviceID = deviceData!!.userDeviceID
                val app_ID = APP_ID
                val api_KEY = API_KEY
                val post = data[adapterPosition]
                val postCommentStatus = PostCommentStatus(data[adapterPosition].postID, commenting, userID, userAuthenticationKey, membershipTypeID, userDeviceID, app_ID, VERSION_ID, api_KEY)
                RestClient.getClient().apiPostCommentStat(postCommentStatus)
                        .enqueue(object : Callback<PojoActionResponse> {
                            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                                showToast(t.localizedMessage, mContext)
                            }

                            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                                if (response.body()?.apiResponseTypeID != 0) {
                                    post.isCommentsOn = !commenting
                                    showToast(response.body()?.apiResponseMessage ?: response.message(), mContext)
                                }
                            }
                        })
            }
        }

        /**
         * Mirrors changeCommenting for isStarsOn. The flag is reset on an error reply, and a
         * network failure only shows a toast.
         */
        private fun changeStarring(starring: Boolean) {
            deviceData?.run {
                val userID = deviceData!!.userID
                val userAuthenticationKey = deviceData!!.userAuthenticationKey
                val membershipTypeID = deviceData!!.membershipTypeID
                val userDeviceID = deviceData!!.userDeviceID
                val app_ID = APP_ID
                val api_KEY = API_KEY
                val post = data[adapterPosition]
                val postPinStatus = PostStarStatus(data[adapterPosition].postID, starring, userID, userAuthenticationKey, membershipTypeID, userDeviceID, app_ID, VERSION_ID, api_KEY)
                RestClient.getClient().apiPostStarStat(postPinStatus)
                        .enqueue(object : Callback<PojoActionResponse> {
                            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                                showToast(t.localizedMessage, mContext)
                            }

                            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                                if (response.body()?.apiResponseTypeID != 0) {
                                    post.isStarsOn = !starring
                                    showToast(response.body()?.apiResponseMessage ?: response.message(), mContext)
                                }
                            }
                        })
            }
        }

        /**
         * Own and other posts are told apart by comparing the post's userID with the stored user's
         * ID. The stored user ID is sent as both id and userAuthenticationId, and actionID carries
         * the post's ID.
         */
        private fun deletePost() {
            deviceData?.run {

                // Action type depends on whether the current user owns the post
                val actionType = if (data[adapterPosition].userID == deviceData!!.userID) ACTION_DELETE_OWN_POST else ACTION_DELETE_OTHER_POST
                val id = deviceData!!.userID
                val actionID = data[adapterPosition].postID
                val userAuthenticationId = deviceData!!.userID
                val userAuthenticationKey = deviceData!!.userAuthenticationKey
                val membershipId = deviceData!!.membershipTypeID
                val deviceId = deviceData!!.userDeviceID
                val app_ID = APP_ID
                val api_KEY = API_KEY

                val postPinStatus = PostAction(actionType, id, actionID, userAuthenticationId, userAuthenticationKey, membershipId, deviceId, app_ID, VERSION_ID, api_KEY, 0)
                // Captured before the call so that the callback can find this exact Post after the
                // list has changed.
                val post = data[adapterPosition]
                RestClient.getClient().apiPostActions(postPinStatus)
                        .enqueue(object : Callback<PojoActionResponse> {
                            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                                showToast(t.localizedMessage, mContext)
                            }

                            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                                if (response.body()?.apiResponseTypeID != 0) {
                                    showToast(response.body()?.apiResponseMessage ?: response.message(), mContext)
                                    return
                                }
                                // The row is removed locally once the server accepts the request.
                                // notifyDataSetChanged rebinds every row, not just the removed
                                // one.
                                val index = data.indexOfFirst { it === post }
                                if (index >= 0) data.removeAt(index)
                                notifyDataSetChanged()
                            }
                        })
            }
        }

        fun bind(item: Post) {
            // The card is half the screen width tall and fills the row's width. For example, a
            // 1080 px screen gives 540 px cards.
            itemView.findViewById<CardView>(R.id.llPost).layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth / 2)
            (itemView.findViewById<CardView>(R.id.llPost).layoutParams as FrameLayout.LayoutParams).setMargins(4, -12, 4, -12)

            // The profile photo and name are loaded on every row, even for types that hide those
            // views.
            GlideApp.with(itemView.context)
                    .load(item.profilePhoto)
                    .apply(circularRequestOptions)
                    .into(itemView.findViewById<ImageView>(R.id.ivProfile))
            itemView.findViewById<TextView>(R.id.tvProfile).text = item.displayName

            // Every branch loads the preview image at 1/3 by 1/2 of the screen width, for example
            // 360 x 540 on a 1080 px screen. The branches differ only in whether ivVideo is shown.
            when (item.postTypeID) {
                5, 6 -> {
                    GlideApp.with(itemView.context)
                        .load(item.postPreviewImage)
                        .override(screenWidth / 3, screenWidth / 2)
                        .apply(squareDarkRequestOptions.centerCrop())
                        .into(itemView.findViewById<ImageView>(R.id.ivLatest))
                    // For post types 5 and 6 the indicator depends only on the adapter type: it is
                    // visible for type 2 and hidden otherwise.
                    itemView.findViewById<ImageView>(R.id.ivVideo).visibility = if (type == 2) View.VISIBLE else View.GONE
                }

                7 -> {
                    GlideApp.with(itemView.context)
                        .load(item.postPreviewImage)
                        .override(screenWidth / 3, screenWidth / 2)
                        .apply(squareDarkRequestOptions.centerCrop())
                        .into(itemView.findViewById<ImageView>(R.id.ivLatest))

                    if (type == 2) {
                        // With more than one story item the indicator is made visible without
                        // setting its image, so it keeps the resource the view already holds. A
                        // single item whose content ends in .mp4, matched case-insensitively so
                        // that "clip.MP4" counts, gets ic_video.
                        if (item.storyContents.size > 1) {
                            itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.VISIBLE
                        } else if (item.storyContents.size == 1 &&
                                item.storyContents[0].storyItemContent.endsWith(".mp4", true)) {
                            itemView.findViewById<ImageView>(R.id.ivVideo).setImageResource(R.drawable.ic_video)
                            itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.GONE
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.GONE
                    }
                }
            else -> {
                itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.GONE
                GlideApp.with(itemView.context)
                    .load(item.postPreviewImage)
                    .override(screenWidth / 3, screenWidth / 2)
                    .apply(squareDarkRequestOptions.centerCrop())
                    .into(itemView.findViewById<ImageView>(R.id.ivLatest))
            }
            }

            // Types other than 2, 8 and 9 leave the visibility of these three views as the layout
            // or an earlier bind set it.
            when (type) {
                2 -> {
                    // Type 2 hides the more button and the profile header on every row.
                    itemView.findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvProfile).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivProfile).visibility = View.GONE
                }
                8 -> {
                    val userID = item.userID
                    val data = (mContext as BaseAppCompatActivity).userPreferences.deviceData
                    // For type 8 the more button appears only on the current user's own posts.
                    // This matches moreOptionsDialog, which offers options only to the post's
                    // owner.
                    itemView.findViewById<ImageView>(R.id.ivMore).visibility = if (data != null && userID == data.userID) View.VISIBLE else View.GONE
                    itemView.findViewById<TextView>(R.id.tvProfile).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivProfile).visibility = View.GONE
                }
                9 -> {
                    // Type 9 shows the profile header and hides the more button, so only the
                    // profile and card taps work in this mode.
                    itemView.findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvProfile).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.ivProfile).visibility = View.VISIBLE
                }
            }
        }
    }
}
