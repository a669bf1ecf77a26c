/*
 * Binds each Post to a full-screen RecyclerView row. The state of the one row that plays lives in
 * adapter fields shared by all holders. bind resets a recycled row, may request a native ad, fills
 * texts and counters, then calls playStories, which takes globalHolder, storiesAdapter and
 * videoPlayerNumber over from the previous row. The story view's callbacks then move between
 * stories, and onComplete counts the view and asks the host for the next post. Like, star and the
 * owner's toggles change the Post in data before the server answers. Each holder creates its click
 * listeners once and they call back into its methods.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.content.Intent
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.ListPopupWindow
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.MoreOptions
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.request.PostComment
import com.jalnoto.bsochill.models.retrofitModels.request.PostCommentStatus
import com.jalnoto.bsochill.models.retrofitModels.request.PostPinStatus
import com.jalnoto.bsochill.models.retrofitModels.request.PostStarStatus
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.repository.retrofit.ACTION_DELETE_OWN_POST
import com.jalnoto.bsochill.repository.retrofit.ACTION_DISCOVER
import com.jalnoto.bsochill.repository.retrofit.ACTION_FAVORITE_POST
import com.jalnoto.bsochill.repository.retrofit.ACTION_READ_MESSAGE
import com.jalnoto.bsochill.repository.retrofit.ACTION_READ_MESSAGE_LOOP
import com.jalnoto.bsochill.repository.retrofit.ACTION_REPORT_POST
import com.jalnoto.bsochill.repository.retrofit.ACTION_STAR_POST
import com.jalnoto.bsochill.repository.retrofit.ACTION_UN_FAVORITE_POST
import com.jalnoto.bsochill.repository.retrofit.ACTION_UN_STAR_POST
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.convertNumberToWords
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.customViews.storyView.NonScrollLayoutManager
import com.jalnoto.bsochill.views.customViews.storyView.StoriesView
import com.jalnoto.bsochill.views.dialogFragments.CommentsDialogFragment
import com.jalnoto.bsochill.views.dialogFragments.PostDetailDialogFragment
import com.jalnoto.bsochill.views.fragments.BaseFragment
import com.jalnoto.bsochill.views.fragments.CrystalGuidelinesFragment
import com.jalnoto.bsochill.views.fragments.InfoFragment
import com.jalnoto.bsochill.views.fragments.SoundPostFragment
import com.jalnoto.bsochill.views.fragments.UsersListFragment
import com.jalnoto.bsochill.views.viewInterfaces.LoadMoreInterface
import com.jalnoto.bsochill.views.viewInterfaces.OpenFeedsProfile
import com.jalnoto.bsochill.views.viewInterfaces.StoryMainCallbacks
import com.jalnoto.bsochill.views.viewInterfaces.UpdateMyPosts
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import kotlin.jvm.internal.Ref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The feed: one post a page (the callers snap the list to one row), its stories played in turn by
 * the row's story view. Only the row on screen plays: each bind makes its holder globalHolder,
 * with storiesAdapter holding that post's stories and videoPlayerNumber the story playing. For
 * free members (membership 1) every AD_INTERVAL-th row asks for a native ad, which takes the
 * row's place once it loads, and an interstitial shows after every AD_INTERVAL posts watched.
 */
class FeedsListAdapter(val mContext: Context, val data: MutableList<Post>, val type: Int,
                       var getPostLiked: Boolean) : RecyclerView.Adapter<FeedsListAdapter.FeedsHolder>() {

    /**
     * Hooks the host sets after construction. Each call site uses ?. so an unset hook is skipped.
     */
    var openFeedsProfile: OpenFeedsProfile? = null
    var updateMyPosts: UpdateMyPosts? = null
    var storyMainCallbacks: StoryMainCallbacks? = null
    var loadMoreInterface: LoadMoreInterface? = null
    /**
     * Index, inside storiesAdapter, of the story currently playing. Every pause, stop, resume and
     * release call passes it to pick the player.
     */
    var videoPlayerNumber = 0
    var storiesLoaded = false
    /**
     * Starts as an empty adapter, so pause and stop calls made before the first bind still have a
     * target. playStories replaces it on each bind.
     */
    var storiesAdapter = NewStoriesListAdapter(mContext, mutableListOf())
    var globalHolder: FeedsHolder? = null
    /**
     * Placeholders until bind replaces both with the behaviours of the latest bound row's sheets,
     * so collapseBottomSheet acts on that row.
     */
    var bottomSheetBehavior = BottomSheetBehavior<View>()
    var bottomSheetBehaviorGifts = BottomSheetBehavior<View>()
    /**
     * Read from UserPreferences on every access, never cached here. Null means nobody is signed
     * in, and most actions below then return early.
     */
    val deviceData: LoginResponse? get() = UserPreferences(mContext).deviceData
    private val layoutInflater = LayoutInflater.from(mContext)
    /**
     * Post ids already counted as viewed while this adapter lives. It decides between a view and a
     * loop in postViewedAction.
     */
    private val viewedPosts = mutableSetOf<Int>()
    /**
     * Grows only for free members, because the ++ at onComplete sits after the membership test in
     * a short-circuiting &&.
     */
    private var postsWatched = 0
    private var keyboardShown = false
    /**
     * Loaded only when a free member is signed in at construction. For anyone else the ad never
     * loads, so isLoaded stays false and onComplete never shows it.
     */
    private val interstitialAd = InterstitialAd(mContext).apply {
        adUnitId = mContext.getString(R.string.interstitial_ad_key)
        adListener = FeedsListAdapterInterstitialAdListener(this)
        if (deviceData?.membershipTypeID == 1) loadAd(AdRequest.Builder().build())
    }

    fun setPostLikedValue(getPostLiked: Boolean) {
        this.getPostLiked = getPostLiked
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedsHolder {
        return FeedsHolder(layoutInflater.inflate(R.layout.row_feeds, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: FeedsHolder, position: Int) {
        holder.bind(data[position], position)
        // Binding the last row asks for more posts each time that row is bound, not only the first
        // time.
        if (position == data.size - 1) loadMoreInterface?.loadMoreItems()
    }

    // Only the row on screen plays, so the position the callers pass is not needed.
    fun stopPlayer(position: Int) {
        // Stopping pauses the progress view first and then the story's player. resumePlayer goes
        // in the reverse order.
        globalHolder?.mStoriesView?.pause()
        storiesAdapter.stopPlayer(videoPlayerNumber)
    }

    fun resumePlayer(position: Int) {
        storiesAdapter.resumePlayer(videoPlayerNumber)
        globalHolder?.mStoriesView?.resume()
    }

    fun releasePlayer(position: Int) {
        globalHolder?.mStoriesView?.pause()
        storiesAdapter.releasePlayer(videoPlayerNumber)
    }

    fun resetVideoPlayerNo() {
        videoPlayerNumber = 0
    }

    // Called on every layout pass: only a change of state pauses or resumes.
    fun onShowKeyboard() {
        // The flag makes repeated show or hide calls act once per change. A show while already
        // shown does nothing.
        if (keyboardShown) return
        keyboardShown = true
        stopPlayer(videoPlayerNumber)
    }

    fun onHideKeyboard() {
        if (!keyboardShown) return
        keyboardShown = false
        resumePlayer(videoPlayerNumber)
    }

    fun collapseBottomSheet() {
        // Acts on the gifts sheet of the row bound last, since bind reassigns this behaviour.
        bottomSheetBehaviorGifts.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /** The post action request of the signed-in user upon postID, or null when nobody is signed in. */
    private fun postAction(actionType: Int, postID: Int): Call<PojoActionResponse>? = deviceData?.let {
        // The call is built but not enqueued, so each caller picks its own callback. A null result
        // lets callers return before they change any view or post state.
        RestClient.getClient().apiPostActions(PostAction(actionType, it.userID, postID, it.userID,
                it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID, APP_ID, VERSION_ID, API_KEY, 0))
    }

    /**
     * Holds one row's views and, through the adapter fields, the playback state when it is the
     * playing row. mPosition is the position at bind time, while adapterPosition is read fresh at
     * each action.
     */
    inner class FeedsHolder(itemView: View) : RecyclerView.ViewHolder(itemView), StoriesView.StoriesListener {
        /**
         * Gives the listener classes outside this holder a way back to the adapter.
         */
        val adapter: FeedsListAdapter get() = this@FeedsListAdapter
        val clPost: View = itemView.findViewById(R.id.clPost)
        val uAdView: UnifiedNativeAdView = itemView.findViewById(R.id.uAdView)
        val rvStories: RecyclerView = itemView.findViewById(R.id.rvStories)
        val mStoriesView: StoriesView = itemView.findViewById(R.id.mStoriesView)
        val llTouch: View = itemView.findViewById(R.id.llTouch)
        val ivForwardStory: ImageView = itemView.findViewById(R.id.ivForwardStory)
        val ivBackwardStory: ImageView = itemView.findViewById(R.id.ivBackwardStory)
        val csInsideTop: View = itemView.findViewById(R.id.csInsideTop)
        val clRightActions: View = itemView.findViewById(R.id.clRightActions)
        val ivLike: ImageView = itemView.findViewById(R.id.ivLike)
        val ivSliderLike: ImageView = itemView.findViewById(R.id.ivSliderLike)
        val ivStar: ImageView = itemView.findViewById(R.id.ivStar)
        val ivSliderStar: ImageView = itemView.findViewById(R.id.ivSliderStar)
        val tvComments: TextView = itemView.findViewById(R.id.tvComments)
        private val ivProfile: ImageView = itemView.findViewById(R.id.ivProfile)
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvLocation: TextView = itemView.findViewById(R.id.tvLocation)
        private val tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
        private val tvLikes: TextView = itemView.findViewById(R.id.tvLikes)
        private val tvSliderLikes: TextView = itemView.findViewById(R.id.tvSliderLikes)
        private val tvStars: TextView = itemView.findViewById(R.id.tvStars)
        private val tvViews: TextView = itemView.findViewById(R.id.tvViews)
        private val tvTags: TextView = itemView.findViewById(R.id.tvTags)
        private val tvSound: TextView = itemView.findViewById(R.id.tvSound)
        private val ivSoundArt: ImageView = itemView.findViewById(R.id.ivSoundArt)
        private val ivLink: ImageView = itemView.findViewById(R.id.ivLink)
        private val ivDiscover: ImageView = itemView.findViewById(R.id.ivDiscover)
        private val edtAddComment: EditText = itemView.findViewById(R.id.edtAddComment)
        private val llSlider: View = itemView.findViewById(R.id.llSlider)
        private val llGifts: View = itemView.findViewById(R.id.llGifts)
        private val ivGiftsProfile: ImageView = itemView.findViewById(R.id.ivGiftsProfile)
        private val tvCrystals: TextView = itemView.findViewById(R.id.tvCrystals)
        private val tvAdHeadline: TextView = itemView.findViewById(R.id.tvAdHeadline)
        private val btnAdAction: Button = itemView.findViewById(R.id.btnAdAction)
        /**
         * One instance per holder, handed to every dialog and fragment this row opens.
         */
        val videoPlayCallback: VideoPlayCallback = FeedsHolderVideoPlayCallback(this)
        var mPosition = 0
        var rotated = false
        /**
         * Set when another row takes over playback in playStories and cleared when this row plays
         * again.
         */
        var skipped = false
        var loopCount = 0

        /**
         * Listeners are made once per holder, not per bind. They act through the holder's methods,
         * which look the post up by adapterPosition at click time. The main and slider like
         * buttons share one listener class, as do the two star buttons.
         */
        init {
            rvStories.layoutManager = NonScrollLayoutManager(mContext)
            mStoriesView.storiesListener = this
            ivProfile.setOnClickListener(ProfileClickListener(this))
            tvName.setOnClickListener(ProfileRepeatClickListener(this))
            ivLike.setOnClickListener(LikeClickListener(this))
            ivSliderLike.setOnClickListener(LikeClickListener(this))
            ivStar.setOnClickListener(StarClickListener(this))
            ivSliderStar.setOnClickListener(StarClickListener(this))
            itemView.findViewById<View>(R.id.ivComment).setOnClickListener(CommentIfEnabledClickListener(this))
            tvComments.setOnClickListener(CommentClickListener(this))
            tvLikes.setOnClickListener(MemberLikeUsersClickListener(this))
            tvSliderLikes.setOnClickListener(MemberLikeUsersRepeatClickListener(this))
            tvViews.setOnClickListener(MemberLikeUsers14ClickListener(this))
            itemView.findViewById<View>(R.id.ivViews).setOnClickListener(MemberLikeUsers14RepeatClickListener(this))
            tvTags.setOnClickListener(LikeUsersClickListener(this))
            tvSound.setOnClickListener(SoundClickListener(this))
            ivSoundArt.setOnClickListener(SoundArtClickListener(this))
            ivLink.setOnClickListener(LinkClickListener(this))
            itemView.findViewById<View>(R.id.ivDetails).setOnClickListener(PostDetailsClickListener(this))
            itemView.findViewById<View>(R.id.ivFullscreen).setOnClickListener(FullscreenClickListener(this))
            itemView.findViewById<View>(R.id.ivGifts).setOnClickListener(GiftsClickListener(this, itemView))
            itemView.findViewById<View>(R.id.ivCrystals).setOnClickListener(CrystalGuidelinesClickListener(this))
            itemView.findViewById<View>(R.id.ivMore).setOnClickListener { openMoreOptions(it) }
            itemView.findViewById<View>(R.id.ivShare).setOnClickListener { sharePost() }
            ivDiscover.setOnClickListener { discoverPost() }
            ivForwardStory.setOnClickListener(ForwardStoryClickListener(this))
            ivBackwardStory.setOnClickListener(BackwardStoryClickListener(this))
            edtAddComment.addTextChangedListener(CommentTextWatcher(this))
            edtAddComment.setOnTouchListener(CommentSendTouchListener(this, itemView))
        }

        fun bind(post: Post, position: Int) {
            mPosition = position
            // A recycled row starts its loop count again for the new post.
            loopCount = 0
            // A recycled row may have been showing an ad, so the post view returns and the ad view
            // hides until a new ad loads.
            clPost.visibility = View.VISIBLE
            uAdView.visibility = View.GONE
            // (position + 1) % 5 == 0 picks positions 4, 9, 14 and so on, that is the fifth, tenth
            // and fifteenth rows. A row's ad is requested again on every bind of it.
            if (deviceData?.membershipTypeID == 1 && (position + 1) % AD_INTERVAL == 0) {
                AdLoader.Builder(mContext, mContext.getString(R.string.native_ad_key))
                        .forUnifiedNativeAd(NativeAdLoadedListener(this))
                        .withAdListener(FeedsHolderAdLoaderListener(this))
                        .build().loadAd(AdRequest.Builder().build())
            }
            GlideApp.with(mContext).load(post.profilePhoto).apply(getCircularDarkRequestOptions()).into(ivProfile)
            tvName.text = post.displayName
            tvLocation.text = post.postLocation
            tvLocation.visibility = if (post.postLocation.isBlank()) View.GONE else View.VISIBLE
            tvDescription.text = post.postText
            tvDescription.visibility = if (post.postText.isBlank()) View.GONE else View.VISIBLE
            showLikes(post)
            tvStars.text = convertNumberToWords(post.stars)
            tvComments.text = convertNumberToWords(post.comments)
            tvViews.text = convertNumberToWords(post.views)
            tvTags.text = "${post.tagCount} Tags"
            // With 0 tags the label is hidden, although its text was already set.
            tvTags.visibility = if (post.tagCount > 0) View.VISIBLE else View.GONE
            ivStar.isSelected = post.isStarred
            ivSliderStar.isSelected = post.isStarred
            showStarsAndComments(post)
            tvSound.text = post.soundName
            // The sound art follows the sound label, so both show only when soundID is above 0.
            tvSound.visibility = if (post.soundID > 0) View.VISIBLE else View.GONE
            ivSoundArt.visibility = tvSound.visibility
            GlideApp.with(mContext).load(post.soundArt).apply(getCircularDarkRequestOptions()).into(ivSoundArt)
            ivLink.visibility = if (post.postLink.isNullOrEmpty()) View.GONE else View.VISIBLE
            ivDiscover.isSelected = false
            // Actions may have disabled these views while a request was pending. A recycled row
            // gets them all enabled again.
            for (view in listOf(llTouch, ivForwardStory, ivBackwardStory, ivLike, ivSliderLike, ivStar, ivSliderStar, ivDiscover))
                view.isEnabled = true
            // Each bind builds new behaviours from this row's sheets and attaches the reset
            // callback to the slider sheet.
            bottomSheetBehavior = BottomSheetBehavior.from(llSlider)
            bottomSheetBehavior.setBottomSheetCallback(BottomSheetResetCallback(this))
            bottomSheetBehaviorGifts = BottomSheetBehavior.from(llGifts)
            // Runs last, after every view shows the new post, because it makes this row the one
            // that plays.
            playStories(post)
        }

        /**
         * Draws both like buttons and both counts from the post alone. likePost calls it after
         * changing the post.
         */
        private fun showLikes(post: Post) {
            ivLike.isSelected = post.isFavorited
            ivSliderLike.isSelected = post.isFavorited
            tvLikes.text = convertNumberToWords(post.favorites)
            tvSliderLikes.text = tvLikes.text
        }

        fun showStarsAndComments(post: Post) {
            ivStar.visibility = if (post.isStarsOn) View.VISIBLE else View.GONE
            ivSliderStar.visibility = ivStar.visibility
            edtAddComment.visibility = if (post.isCommentsOn) View.VISIBLE else View.GONE
        }

        /** This row becomes the one that plays: the last row's stories stop, this post's load. */
        private fun playStories(post: Post) {
            // The previous playing row is marked skipped and its progress view is paused. takeIf
            // skips this when the same holder is bound again.
            globalHolder?.takeIf { it !== this }?.let {
                it.skipped = true
                it.mStoriesView.pause()
            }
            // The old adapter's current player is paused and its callbacks are detached before it
            // is replaced, so late events from it cannot reach the new row.
            storiesAdapter.pausePlayer(videoPlayerNumber)
            storiesAdapter.storyCallbacks = null
            globalHolder = this
            skipped = false
            storiesLoaded = false
            videoPlayerNumber = 0
            // A new adapter is built from a copy of the post's story list, and playback starts at
            // story 0.
            storiesAdapter = NewStoriesListAdapter(mContext, post.storyContents.toMutableList()).apply {
                storyCallbacks = HolderStoryCallbacks(this@FeedsHolder)
            }
            // The story view learns how many stories there are before the list gets its adapter.
            mStoriesView.setStoriesCount(post.storyContents.size)
            rvStories.adapter = storiesAdapter
        }

        override fun onNext(index: Int) = showStory(index)

        override fun onPrev(index: Int) = showStory(index)

        private fun showStory(index: Int) {
            // Only the playing row reacts. Events from a row that lost playback are ignored.
            if (globalHolder !== this) return
            // The old story's player is paused, the index is recorded, and the non-scrolling list
            // jumps to that story and rebinds it.
            storiesAdapter.pausePlayer(videoPlayerNumber)
            videoPlayerNumber = index
            rvStories.scrollToPosition(index)
            storiesAdapter.notifyItemChanged(index)
        }

        /** All stories seen: the view is counted, then the next post plays (the last one again). */
        override fun onComplete() {
            if (globalHolder !== this) return
            // The counter grows on every full pass through the post, reset to 0 by bind.
            loopCount++
            postViewedAction()
            storiesAdapter.pausePlayer(videoPlayerNumber)
            // Worked example: postsWatched reaching 5, 10, 15 shows the interstitial if one is
            // loaded. If none is loaded that turn passes without an ad.
            if (deviceData?.membershipTypeID == 1 && ++postsWatched % AD_INTERVAL == 0 && interstitialAd.isLoaded)
                interstitialAd.show()
            // For the last post, notifyItemChanged rebinds this row, and bind calls playStories,
            // which starts again from story 0.
            if (adapterPosition < data.size - 1) storyMainCallbacks?.requestNextStory()
            else notifyItemChanged(adapterPosition)
        }

        /** The first time a post is seen it counts as a view; later times as a loop. */
        fun postViewedAction() {
            // adapterPosition is -1 while the row is detached or being removed, and getOrNull then
            // returns null and ends the call.
            val post = data.getOrNull(adapterPosition) ?: return
            if (deviceData == null) return
            // add returns true only the first time an id is added, so each post is counted once
            // per adapter lifetime. Every later pass sends the loop action instead.
            if (viewedPosts.add(post.postID)) {
                // The local count and label go up before the request answers.
                post.views++
                tvViews.text = convertNumberToWords(post.views)
                postAction(ACTION_READ_MESSAGE, post.postID)?.enqueue(PostViewedCallback(this))
            } else {
                postAction(ACTION_READ_MESSAGE_LOOP, post.postID)?.enqueue(PostViewedActionCallback())
            }
        }

        /**
         * Worked example: with 10 likes and not liked, liked becomes true and favorites becomes
         * 11. Pressing again brings it back to 10. With nobody signed in, nothing changes.
         */
        fun likePost(ivLike: ImageView) {
            val post = data.getOrNull(adapterPosition) ?: return
            val liked = !post.isFavorited
            val call = postAction(if (liked) ACTION_FAVORITE_POST else ACTION_UN_FAVORITE_POST, post.postID) ?: return
            post.isFavorited = liked
            post.favorites += if (liked) 1 else -1
            showLikes(post)
            // Both like buttons stay disabled while the request is pending. bind also enables them
            // again.
            ivLike.isEnabled = false
            ivSliderLike.isEnabled = false
            call.enqueue(LikePostCallback(this, ivLike))
            // The second argument tells the host which change happened: 6 here, 1 from
            // changeCommenting, 2 from changeStarring, 5 from changePinning and 4 from removePost.
            updateMyPosts?.updatePostList(adapterPosition, 6, post)
        }

        /**
         * Unlike likePost, no count changes and the host is not told.
         */
        fun starPost(ivStar: ImageView) {
            val post = data.getOrNull(adapterPosition) ?: return
            val starred = !post.isStarred
            val call = postAction(if (starred) ACTION_STAR_POST else ACTION_UN_STAR_POST, post.postID) ?: return
            post.isStarred = starred
            ivStar.isSelected = starred
            ivSliderStar.isSelected = starred
            ivStar.isEnabled = false
            ivSliderStar.isEnabled = false
            call.enqueue(FeedsHolderStarPostCallback(this, ivStar))
        }

        fun commentPost() {
            val post = data.getOrNull(adapterPosition) ?: return
            // The context must be a BaseAppCompatActivity, or the cast throws. The same holds for
            // every dialog and fragment opened below.
            val fragmentManager = (mContext as BaseAppCompatActivity).supportFragmentManager
            // One comments dialog at a time.
            if (fragmentManager.findFragmentByTag("comments") != null) return
            // Playback stops before the dialog opens, and the dialog gets the row's player hooks
            // and video callback.
            stopPlayer(mPosition)
            CommentsDialogFragment.newInstance(post.postID).apply {
                updateComment = FeedsHolderUpdateCommentsListener(this@FeedsHolder)
                musicPlayerActions = CommentPostPlayerAction(this@FeedsHolder)
                videoCallback = videoPlayCallback
            }.show(fragmentManager, "comments")
        }

        /**
         * The box is cleared as soon as the request is queued, before any answer. If there is no
         * post or no user, the call returns and the text stays.
         */
        fun postComment(commentText: String) {
            val post = data.getOrNull(adapterPosition) ?: return
            val user = deviceData ?: return
            RestClient.getClient().apiAddComment(PostComment(commentText, post.postID, 0, user.userID,
                    user.userAuthenticationKey, user.membershipTypeID, user.userDeviceID, APP_ID, VERSION_ID, API_KEY))
                    .enqueue(PostCommentCallback(this, commentText))
            edtAddComment.setText("")
        }

        /**
         * Unlike commentPost, there is no check for an open details dialog, so each call shows a
         * new one.
         */
        fun openPostDetailsDialog() {
            val post = data.getOrNull(adapterPosition) ?: return
            stopPlayer(mPosition)
            PostDetailDialogFragment.newInstance(post).apply {
                updateComment = FeedsHolderUpdateCommentsListener(this@FeedsHolder)
                musicPlayerActions = PostDetailsPlayerAction(this@FeedsHolder)
                videoCallback = videoPlayCallback
            }.show((mContext as BaseAppCompatActivity).supportFragmentManager, "postDetails")
        }

        fun openProfile(profileId: Int) {
            openFeedsProfile?.openProfile(profileId)
        }

        fun openLikeUsers(type: Int) {
            val post = data.getOrNull(adapterPosition) ?: return
            openFragment(UsersListFragment.newInstance(post.postID, type), "post features")
        }

        fun openSoundPosts(soundId: Int, soundName: String, soundArt: String, soundUrl: String) {
            openFragment(SoundPostFragment.newInstance(soundId, soundName, soundArt, soundUrl), "soundPosts")
        }

        /**
         * A post without a link opens nothing.
         */
        fun openLink() {
            val link = data.getOrNull(adapterPosition)?.postLink ?: return
            openFragment(InfoFragment.newInstance(link), mContext.getString(R.string.info_fragment))
        }

        fun openCrystalGuidelines() {
            openFragment(CrystalGuidelinesFragment.newInstance(), mContext.getString(R.string.cyrstal_guidleines))
        }

        /** Playback stops while the screen is open and resumes when it closes. */
        private fun openFragment(fragment: BaseFragment, tag: String) {
            stopPlayer(mPosition)
            fragment.videoCallback = videoPlayCallback
            (mContext as BaseAppCompatActivity).supportFragmentManager
                    .addSlidingFragmentBackStack(fragment, tag, R.id.flContainer)
        }

        /** The gifts sheet shows whom the gift goes to and the crystals the post has. */
        fun setImages() {
            val post = data.getOrNull(adapterPosition) ?: return
            GlideApp.with(mContext).load(post.profilePhoto).apply(getCircularDarkRequestOptions()).into(ivGiftsProfile)
            tvCrystals.text = "${convertNumberToWords(post.crystals)} ${mContext.getString(R.string.crystals)}"
        }

        /** Owners may switch comments, stars and pinning or delete; others may report. */
        private fun openMoreOptions(anchor: View) {
            // Codes 1, 2, 5 and 4 are owner options and 3 is report. MoreOptionsClickListener
            // receives the list along with them.
            val post = data.getOrNull(adapterPosition) ?: return
            val options = mutableListOf<MoreOptions>()
            // With nobody signed in the right side is null, so the comparison fails and only
            // report is offered.
            if (post.userID == deviceData?.userID) {
                options.add(MoreOptions(mContext.getString(if (post.isCommentsOn) R.string.turn_off_comments else R.string.turn_on_comments), 1))
                options.add(MoreOptions(mContext.getString(if (post.isStarsOn) R.string.turn_off_stars else R.string.turn_on_stars), 2))
                options.add(MoreOptions(mContext.getString(if (post.isPinned) R.string.unpin_post else R.string.pin_post), 5))
                options.add(MoreOptions(mContext.getString(R.string.delete), 4))
            } else {
                options.add(MoreOptions(mContext.getString(R.string.report), 3))
            }
            stopPlayer(mPosition)
            // One mutable flag, starting true, handed to both the item-click and the dismiss
            // listener so they share its value.
            val sureResume = Ref.BooleanRef().apply { element = true }
            ListPopupWindow(mContext).apply {
                setAdapter(ArrayAdapter(mContext, R.layout.row_pop_up_item, R.id.tvPopup, options))
                anchorView = anchor
                width = mContext.resources.getDimensionPixelSize(R.dimen.dimen_200)
                // Modal, so touches outside the popup dismiss it instead of reaching the feed.
                isModal = true
                setOnItemClickListener(MoreOptionsClickListener(this@FeedsHolder, options, sureResume, post, this))
                setOnDismissListener(MoreOptionsDismissListener(this@FeedsHolder, sureResume))
                show()
            }
        }

        fun changeCommenting(isCommentsOn: Boolean) {
            val post = data.getOrNull(adapterPosition) ?: return
            val user = deviceData ?: return
            RestClient.getClient().apiPostCommentStat(PostCommentStatus(post.postID, isCommentsOn, user.userID,
                    user.userAuthenticationKey, user.membershipTypeID, user.userDeviceID, APP_ID, VERSION_ID, API_KEY))
                    .enqueue(object : Callback<PojoActionResponse> {
                        override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                            showToast(t.localizedMessage, mContext)
                        }

                        // Retrofit calls back on the main thread after enqueue returns, so this
                        // runs after the change made below.
                        override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                            // Any answer but success (0) puts the old comment setting back.
                            if (response.body()?.apiResponseTypeID == 0) return
                            // The post is looked up again because the list may have changed. The
                            // row is redrawn only if it still shows this post.
                            post.isCommentsOn = !isCommentsOn
                            if (data.getOrNull(adapterPosition) === post) showStarsAndComments(post)
                            val position = data.indexOf(post)
                            if (position >= 0) updateMyPosts?.updatePostList(position, 1, post)
                        }
                    })
            // The change is shown right away. The callback above may undo it later.
            post.isCommentsOn = isCommentsOn
            showStarsAndComments(post)
            updateMyPosts?.updatePostList(adapterPosition, 1, post)
        }

        /**
         * Works like changeCommenting, with StarringCallback receiving the requested value and the
         * post.
         */
        fun changeStarring(isStarsOn: Boolean) {
            val post = data.getOrNull(adapterPosition) ?: return
            val user = deviceData ?: return
            RestClient.getClient().apiPostStarStat(PostStarStatus(post.postID, isStarsOn, user.userID,
                    user.userAuthenticationKey, user.membershipTypeID, user.userDeviceID, APP_ID, VERSION_ID, API_KEY))
                    .enqueue(StarringCallback(this, isStarsOn, post))
            post.isStarsOn = isStarsOn
            showStarsAndComments(post)
            updateMyPosts?.updatePostList(adapterPosition, 2, post)
        }

        fun changePinning(isPinned: Boolean) {
            val post = data.getOrNull(adapterPosition) ?: return
            val user = deviceData ?: return
            RestClient.getClient().apiPostPinStat(PostPinStatus(post.postID, isPinned, user.userID,
                    user.userAuthenticationKey, user.membershipTypeID, user.userDeviceID, APP_ID, VERSION_ID, API_KEY))
                    .enqueue(PinningCallback(this, isPinned, post))
            // Pinning changes no view in the row. Only the post and the host list are updated.
            post.isPinned = isPinned
            updateMyPosts?.updatePostList(adapterPosition, 5, post)
        }

        fun reportPost() {
            // Reporting changes nothing locally. ReportPostCallback handles the answer.
            val post = data.getOrNull(adapterPosition) ?: return
            postAction(ACTION_REPORT_POST, post.postID)?.enqueue(ReportPostCallback(this))
        }

        fun deletePost() {
            val post = data.getOrNull(adapterPosition) ?: return
            postAction(ACTION_DELETE_OWN_POST, post.postID)?.enqueue(DeletePostCallback(this, post))
        }

        /**
         * The post is found by identity, not by position, because the answer may arrive after the
         * list has shifted. A post already gone is ignored.
         */
        fun removePost(post: Post) {
            val position = data.indexOf(post)
            if (position < 0) return
            // The host is told with the old position before the item leaves data.
            updateMyPosts?.updatePostList(position, 4, post)
            data.removeAt(position)
            notifyItemRemoved(position)
            // The row that now fills the screen is bound again, so that it plays.
            if (data.isNotEmpty()) notifyItemChanged(minOf(position, data.size - 1))
        }

        private fun discoverPost() {
            val post = data.getOrNull(adapterPosition) ?: return
            val call = postAction(ACTION_DISCOVER, post.postID) ?: return
            // Disabled until the request answers. bind enables it again and clears its selection.
            ivDiscover.isEnabled = false
            call.enqueue(DiscoverPostCallback(this, ivDiscover))
        }

        private fun sharePost() {
            val post = data.getOrNull(adapterPosition) ?: return
            // The shared text is the post text, a line break, then the preview image value.
            val shareIntent = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, post.postText + "\n" + post.postPreviewImage)
            mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.send_by_chooser)))
        }

        /** The loaded ad takes the row's place, so the post stops playing. */
        fun populateNativeAdView(nativeAd: UnifiedNativeAd) {
            // The row may not be the playing one. Only then is the shared player stopped.
            if (globalHolder === this) stopPlayer(mPosition)
            tvAdHeadline.text = nativeAd.headline
            btnAdAction.text = nativeAd.callToAction
            uAdView.setNativeAd(nativeAd)
        }

        /** Back in landscape returns the row to portrait. */
        fun onLandScapeMode() {
            // Reuses the fullscreen listener's click, so turning back is the same toggle as
            // tapping that button.
            if (rotated) FullscreenClickListener(this).onClick(itemView)
        }
    }

    companion object {
        /**
         * One interval drives both schedules: a native ad on every fifth row and an interstitial
         * after every fifth watched post.
         */
        private const val AD_INTERVAL = 5
    }
}
