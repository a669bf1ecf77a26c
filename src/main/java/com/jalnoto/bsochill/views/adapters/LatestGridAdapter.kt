/*
 * Binds a list of posts into grid rows of a RecyclerView and handles taps on each row. A tap on
 * the avatar or name may push a profile fragment, a tap on the row opens a details activity, and
 * the more icon opens a popup of owner actions. The adapter holds one mutable post list that every
 * inner holder reads by its current adapter position, so each handler acts on whatever post sits
 * in that slot when tapped. Owner actions flip a flag on the local post and send a request through
 * the REST client; a failed reply may restore the flag, and a successful delete removes the post
 * from the list. The caller's type value decides which row controls are visible and when a profile
 * may be opened.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.ListPopupWindow
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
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
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.ACTION_DELETE_OTHER_POST
import com.jalnoto.bsochill.repository.retrofit.ACTION_DELETE_OWN_POST
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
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
 * The context must be a BaseAppCompatActivity, because the property initialisers and several
 * handlers cast it. The code checks type values 2, 8, 9 and 17. When type is 17, gameId must not
 * be null.
 */
class LatestGridAdapter(private var mContext: Context, private val data: ArrayList<Post>, private val type: Int,val gameId:Int?) : RecyclerView.Adapter<LatestGridAdapter.LatestHolder>(){

    private var layoutInflater = LayoutInflater.from(mContext)
    /**
     * The device data is captured once at construction, so the delete, pin, comment and star
     * requests and the type-9 profile check use that captured value. The more-options popup and
     * the type-8 binding read it again through userPrefs.
     */
    private val deviceData = (mContext as BaseAppCompatActivity).userPreferences.deviceData
    val userPrefs = (mContext as BaseAppCompatActivity).userPreferences

    /**
     * The row is inflated with attachToRoot false, because the RecyclerView attaches the item view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatestHolder {
       return LatestHolder(layoutInflater.inflate(R.layout.row_latest,parent,false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: LatestHolder, position: Int) {
        val post = data[position]

        holder.bind(post)
    }

    /**
     * Click listeners are set once per holder in init and look up the post through adapterPosition
     * only when tapped, so a recycled holder acts on its current item rather than the one it first
     * showed.
     */
    inner class LatestHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        /**
         * Callback that turns an action code and a post into an edit of the shared list.
         */
        private var updatePostList: UpdateMyPosts
        init {
            itemView.findViewById<ImageView>(R.id.ivProfile).setOnClickListener {
                openProfileFragment(data[adapterPosition].userID)
            }
            itemView.findViewById<TextView>(R.id.tvProfile).setOnClickListener {
                openProfileFragment(data[adapterPosition].userID)
            }
            itemView.setOnClickListener {
               openPostDetailsFragment()
            }
            itemView.findViewById<ImageView>(R.id.ivMore).setOnClickListener {
                moreOptionsDialog()
            }
            updatePostList = object :UpdateMyPosts{
                override fun updatePostList(position: Int, action: Int, post: Post) {
                    when (action) {
                        // Codes 1, 2 and 5 replace the post at that index and redraw the whole
                        // list. Code 4 removes the index with a remove animation, and any other
                        // code is ignored.
                        1, 2, 5 -> {
                            data[position] = post
                            notifyDataSetChanged()
                        }
                        4 -> {
                            if (!data.isEmpty()) {
                                data.removeAt(position)
                                notifyItemRemoved(position)
                            }
                        }
                    }
                }
            }
        }

        /**
         * The options list is filled only when the viewer owns the post, so other viewers get an
         * empty popup. For example, a post with comments on and stars off yields "turn off
         * comments" (code 1), "turn on stars" (code 2) and "delete" (code 4). The click handler
         * reads these codes back.
         */
        private fun moreOptionsDialog() {
            val post = data[adapterPosition]

            val list: ArrayList<MoreOptions> = arrayListOf()
            val ownerUID = post.userID
            // With no device data the viewer id is null, which never equals the owner's id, so the
            // post is treated as not owned.
            val viewerUID = userPrefs.deviceData?.userID
            val isOwner = (ownerUID == viewerUID)
            if (isOwner) {
                val commentString = if (post.isCommentsOn) R.string.turn_off_comments else R.string.turn_on_comments
                list.add(MoreOptions(mContext.getString(commentString), 1))

                val starsString = if (post.isStarsOn) R.string.turn_off_stars else R.string.turn_on_stars
                list.add(MoreOptions(mContext.getString(starsString), 2))

                list.add(MoreOptions(mContext.getString(R.string.delete), 4))
            }

            // The popup uses an ArrayAdapter that puts each MoreOptions entry into the tvPopup
            // text view of row_pop_up_item.
            val window = ListPopupWindow(mContext)
            window.setAdapter(ArrayAdapter(mContext, R.layout.row_pop_up_item, R.id.tvPopup, list))
            window.setOnItemClickListener { _, _, position, _ ->
                val action = list[position].action
                when (action) {
                    1 -> {
                        // The request carries the negated value and the local flag is flipped
                        // right after. For example, comments on (true) sends false and sets the
                        // flag to false; an error reply later sets the flag back to true.
                        changeCommenting(!data[adapterPosition].isCommentsOn)
                        data[adapterPosition].isCommentsOn = !data[adapterPosition].isCommentsOn
                    }
                    2 -> {
                        // This works like the comments toggle: the negated stars value is sent,
                        // then the local flag is flipped.
                        changeStarring(!data[adapterPosition].isStarsOn)
                        data[adapterPosition].isStarsOn = !data[adapterPosition].isStarsOn
                    }
                    4->{
                        // Deletion waits for confirmation, and deletePost reads adapterPosition
                        // only when YES is pressed.
                        AlertDialog.Builder(mContext)
                                .setMessage("Are you sure want to Delete this post?")
                                .setNegativeButton("NO", null)
                                .setPositiveButton("YES", { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                    deletePost()
                                })
                                .create().show()
                    }
                    5->{
                        // The pin state is toggled in the same send-then-flip order as the other
                        // flags.
                        changePinning(!data[adapterPosition].isPinned)
                        data[adapterPosition].isPinned = !data[adapterPosition].isPinned
                    }
                }

                // The popup closes after any choice, even before the delete confirmation is
                // answered.
                window.dismiss()
            }
            // The popup is anchored to hiddenView rather than to the more icon, is half the screen
            // wide, and is as tall as its entries.
            window.anchorView = itemView.findViewById<View>(R.id.hiddenView)
            window.isModal = true
            window.width = screenWidth/2
            window.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.show()

        }

        /**
         * The whole list and the tapped index are passed, so the details screen can start on this
         * post. The activity is launched for result with request code 13 from the hosting
         * activity, so the result goes to that activity and not to this adapter.
         */
        fun openPostDetailsFragment(){
            val activity = mContext as BaseAppCompatActivity
            val intent = Intent(mContext, PostDetailsActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("postList",data )
            bundle.putInt("position",adapterPosition)
            bundle.putBoolean("getPostLiked",false)
            bundle.putInt("type",type)
            // gameId is unwrapped with !!, so type 17 with a null gameId throws here.
            if(type == 17) {
                bundle.putInt("gameId",gameId!!)
            }
            intent.putExtra("handleCallBacks",true)
            intent.putExtra("dataBundle",bundle)
            activity.startActivityForResult(intent,13)

        }

        /**
         * Only types 2 and 9 open a profile, and any other type ignores the tap. Type 9 skips the
         * user's own profile when device data is known, and opens any profile when it is null. The
         * two back-stack tags differ by type.
         */
        fun openProfileFragment(uID: Int) {
            when(type){
                2->
                    (mContext as BaseAppCompatActivity).supportFragmentManager
                            .addSlidingFragmentBackStack(ProfileFragment.newInstance(uID),"latest User Profile",R.id.flContainer)

                9 ->
                    if(deviceData==null || deviceData.userID!=uID)
                        (mContext as BaseAppCompatActivity).supportFragmentManager
                            .addSlidingFragmentBackStack(ProfileFragment.newInstance(uID),"starred User Profile",R.id.flContainer)
            }
        }

        /**
         * Returns at once without device data. Otherwise it builds a pin request from the post id,
         * the new state and the device credentials, then sends it. Neither callback acts on the
         * outcome.
         */
        fun changePinning(pinStat: Boolean) {
            if(deviceData == null) return
            val userId = deviceData.userID
            val userAuthKey = deviceData.userAuthenticationKey
            val membersShipTypeId = deviceData.membershipTypeID
            val userDeviceId = deviceData.userDeviceID
            val appId = APP_ID
            val apiKey = API_KEY

            val actionRequest = PostPinStatus(data[adapterPosition].postID, pinStat, userId,
            userAuthKey, membersShipTypeId, userDeviceId, appId,VERSION_ID,apiKey)

            // enqueue runs the call asynchronously, and Retrofit on Android delivers the callbacks
            // on the main thread.
            val client = RestClient.getClient().apiPostPinStat(actionRequest)

            client.enqueue(object : Callback<PojoActionResponse> {
                override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {

                }

                override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {

                }

            })
        }

        /**
         * Sends the new comments state for the tapped post and restores the previous local state
         * when the server does not report success.
         */
        fun changeCommenting(commentStat: Boolean) {
            if(deviceData == null) return
            val userId = deviceData.userID
            val userAuthKey = deviceData.userAuthenticationKey
            val membersShipTypeId = deviceData.membershipTypeID
            val userDeviceId = deviceData.userDeviceID
            val appId = APP_ID
            val apiKey = API_KEY

            // The post object is captured here rather than the index, so the reply updates the
            // same post even if the list has shifted meanwhile.
            val post = data[adapterPosition]
            val actionRequest = PostCommentStatus(data[adapterPosition].postID, commentStat, userId,
                    userAuthKey, membersShipTypeId, userDeviceId, appId,VERSION_ID,apiKey)

            val client = RestClient.getClient().apiPostCommentStat(actionRequest)

            client.enqueue(object : Callback<PojoActionResponse> {
                override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                    // Failures show the throwable's message as a toast. An error reply restores
                    // the local flag.
                    showToast(t.localizedMessage, mContext)
                }

                override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                    // A null body makes the safe call yield null, which is not 0, so an empty or
                    // unsuccessful HTTP reply counts as a failure. Only an apiResponseTypeID of 0
                    // keeps the new state.
                    if (response.body()?.apiResponseTypeID != 0) {
                        // Since commentStat was the requested value, negating it restores the
                        // value that was in place before the toggle.
                        post.isCommentsOn = !commentStat
                        showToast("Could not update comments", mContext)
                    }
                }

            })
        }

        /**
         * Same flow as changeCommenting, but for the stars flag: send the requested state, then on
         * any non-zero or missing response type put the old value back and show a toast.
         */
        fun changeStarring(starStat: Boolean) {
            if(deviceData == null) return
            val userId = deviceData.userID
            val userAuthKey = deviceData.userAuthenticationKey
            val membersShipTypeId = deviceData.membershipTypeID
            val userDeviceId = deviceData.userDeviceID
            val appId = APP_ID
            val apiKey = API_KEY

            // The post is captured so the reply can revert this exact object.
            val post = data[adapterPosition]
            val actionRequest = PostStarStatus(data[adapterPosition].postID, starStat, userId,
                    userAuthKey, membersShipTypeId, userDeviceId, appId,VERSION_ID,apiKey)

            val client = RestClient.getClient().apiPostStarStat(actionRequest)

            client.enqueue(object : Callback<PojoActionResponse> {
                override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                    showToast(t.localizedMessage, mContext)
                }

                override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                    if (response.body()?.apiResponseTypeID != 0) {
                        post.isStarsOn = !starStat
                        showToast("Could not update stars", mContext)
                    }
                }

            })
        }

        /**
         * Sends a delete request for the post in this slot and removes it locally only after the
         * server confirms. Without device data, nothing is sent.
         */
        fun deletePost() {
            if(deviceData == null) return
            val post = data[adapterPosition]
            // The action type depends on whether the post belongs to the current user
            val actionType = if(data[adapterPosition].userID==deviceData.userID) ACTION_DELETE_OWN_POST else ACTION_DELETE_OTHER_POST
            val shareByUserId = deviceData.userID
            val postId = data[adapterPosition].postID
            // privatePost is always 0 here and is passed as the last argument of PostAction.
            val privatePost = 0
            val userId = deviceData.userID
            val userAuthKey = deviceData.userAuthenticationKey
            val membersShipTypeId = deviceData.membershipTypeID
            val userDeviceId = deviceData.userDeviceID
            val appId = APP_ID
            val apiKey = API_KEY

            val actionRequest =
                     PostAction(actionType, shareByUserId, postId, userId, userAuthKey,
                        membersShipTypeId, userDeviceId, appId, VERSION_ID, apiKey, privatePost)


            val client = RestClient.getClient().apiPostActions(actionRequest)

            client.enqueue(object : Callback<PojoActionResponse> {
                override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                    showToast(t.localizedMessage, mContext)
                }

                // A missing body or a non-zero response type leaves the list untouched and shows a
                // toast.
                override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                    if (response.body()?.apiResponseTypeID != 0) {
                        showToast("Could not delete the post", mContext)
                        return
                    }
                    // The row is removed only after the delete call succeeds.
                    data.remove(post)
                    notifyDataSetChanged()
                }

            })
        }

        /**
         * Loads the circular avatar and display name, then the preview image and badge chosen by
         * postTypeID, and finally shows or hides the row controls by adapter type. Holders are
         * recycled, so each branch sets the badge visibility explicitly; otherwise a badge from an
         * earlier post could remain.
         */
        fun bind(item:Post){
            with(itemView) {
                GlideApp.with(context).load(item.profilePhoto).apply(circularRequestOptions)
                        .into(itemView.findViewById<ImageView>(R.id.ivProfile))
                itemView.findViewById<TextView>(R.id.tvProfile).text=item.displayName

                // Types 5 and 6 show the video badge only when type is 2.
                when(item.postTypeID){
                    5, 6 -> {
                        GlideApp.with(context).load(item.postPreviewImage).apply(squareDarkRequestOptions.fitCenter())
                                .into(itemView.findViewById<ImageView>(R.id.ivLatest))
                        itemView.findViewById<ImageView>(R.id.ivVideo).setImageResource(R.drawable.ic_video)
                        itemView.findViewById<ImageView>(R.id.ivVideo).visibility = if (type == 2) View.VISIBLE else View.GONE
                    }

                    // Story posts show a badge only when type is 2. More than one story item gives
                    // the gallery icon. Exactly one item gives the video icon if its content ends
                    // in ".mp4", and no badge otherwise. No items also gives no badge. For
                    // example, three items show the gallery icon.
                    7 ->{
                        GlideApp.with(context).load(item.postPreviewImage).apply(squareDarkRequestOptions.fitCenter())
                                .into(itemView.findViewById<ImageView>(R.id.ivLatest))
                        if (type == 2) {
                            if(item.storyContents.size>1){
                                itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.ivVideo).setImageResource(R.drawable.ic_gallery)

                            }else if(item.storyContents.size==1){
                                // The true argument makes the match case-insensitive, so ".MP4"
                                // also counts as video.
                                if(item.storyContents[0].storyItemContent.endsWith(".mp4",true)){
                                    itemView.findViewById<ImageView>(R.id.ivVideo).setImageResource(R.drawable.ic_video)
                                    itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.VISIBLE
                                }else{
                                    itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.GONE
                                }
                            }else{
                                itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.GONE
                            }

                        } else {
                            itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.GONE
                        }
                    }

                    else -> {
                        // Every other post type shows only the preview image, with the badge
                        // hidden.
                        GlideApp.with(context).load(item.postPreviewImage).apply(squareDarkRequestOptions.fitCenter())
                                .into(itemView.findViewById<ImageView>(R.id.ivLatest))
                        itemView.findViewById<ImageView>(R.id.ivVideo).visibility = View.GONE
                    }
                }
                // Type 8 hides the profile views and shows the more icon only on the viewer's own
                // posts. Type 2 hides all three controls, and type 9 shows the profile views but
                // hides the more icon. Other types leave these views as the layout or the previous
                // binding left them.
                when(type){
                    8->{
                        val postOwnerId = item.userID
                        // Device data is read fresh here, so a viewer with no device data gets a
                        // null id, which never matches, and the more icon stays hidden.
                        val myId = (mContext as BaseAppCompatActivity).userPreferences.deviceData?.userID
                        val isMine = postOwnerId==myId
                        if(isMine){
                            itemView.findViewById<ImageView>(R.id.ivMore).visibility= View.VISIBLE
                        }
                        else{
                            itemView.findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
                        }
                        itemView.findViewById<TextView>(R.id.tvProfile).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivProfile).visibility = View.GONE

                    }
                    2 ->{
                        itemView.findViewById<ImageView>(R.id.ivMore).visibility= View.GONE
                        itemView.findViewById<TextView>(R.id.tvProfile).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivProfile).visibility = View.GONE
                    }
                    9 ->{
                        itemView.findViewById<ImageView>(R.id.ivMore).visibility= View.GONE
                        itemView.findViewById<TextView>(R.id.tvProfile).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivProfile).visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
