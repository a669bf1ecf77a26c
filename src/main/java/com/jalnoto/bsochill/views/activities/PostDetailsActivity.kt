/*
 * Shows posts as a full-screen pager, one post at a time, and pages in more posts when the user
 * reaches the end. The "dataBundle" intent extra picks the source: a ready post list, a single
 * notification post, or channel, game or per-user posts fetched through ChannelViewModel,
 * GameViewModel and HomeViewModel. Every view model result goes into the one shared feedsList,
 * which FeedsListAdapter reads directly, and setView decides whether to refresh the whole list or
 * insert only the new page. Swipes, story callbacks and lifecycle events drive the adapter's video
 * player at the first visible page. init must run retrieveBundleData before setUpViews, because
 * the lazily built adapter reads type when it is first used.
 */
package com.jalnoto.bsochill.views.activities

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.PojoUpdatePostAction
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.viewModels.ChannelViewModel
import com.jalnoto.bsochill.viewModels.GameViewModel
import com.jalnoto.bsochill.viewModels.HomeViewModel
import com.jalnoto.bsochill.views.adapters.FeedsListAdapter
import com.jalnoto.bsochill.views.adapters.PostDetailAdapter
import com.jalnoto.bsochill.views.customViews.storyView.MyTouchListener
import com.jalnoto.bsochill.views.customViews.storyView.NonScrollLayoutManager
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.viewInterfaces.LoadMoreInterface
import com.jalnoto.bsochill.views.viewInterfaces.OpenFeedsProfile
import com.jalnoto.bsochill.views.viewInterfaces.StoryMainCallbacks
import com.jalnoto.bsochill.views.viewInterfaces.UpdateMyPosts
import com.jalnoto.bsochill.views.viewInterfaces.UpdateSearchFollowerId
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback
import com.google.android.gms.ads.AdRequest

import kotlinx.android.synthetic.main.activity_post_details.*

import org.greenrobot.eventbus.EventBus

class PostDetailsActivity : BaseAppCompatActivity() {

    private lateinit var homeViewModel: HomeViewModel
    /**
     * Set to the bundle's typeId only on the preloaded channel-list path; setView checks it
     * against 124.
     */
    private var valueInt: Int? = null
    /**
     * Scroll target read from the bundle on that same preloaded-list path.
     */
    private var positionAdap: Int? = null

    /**
     * Single backing list shared by reference with feedsListAdapter. Every observer appends here,
     * so the adapter must be notified after each change.
     */
    private val feedsList = mutableListOf<Post>()
    /**
     * Paging offset passed to every load call. It is null for the first request, and observers
     * then clear feedsList first. It is 1 after a notification load, and otherwise the number of
     * posts held when load-more fired.
     */
    private var lastPostId: Int? = null
    /**
     * Guards load-more. The adapter callback clears it before requesting a page, and only setView
     * sets it back. An empty page arriving while posts exist skips setView, so paging stops there.
     */
    private var isLoadingMore = true
    private lateinit var channelsViewModel: ChannelViewModel

    private var channelId: Int? = null
    private var gameId: Int? = null
    private var senderUserID: Int? = null
    var updateSearch: UpdateSearchFollowerId? = null
    private var type: Int? = null
    /**
     * Null when the activity is launched without the extra. Then no bundle data is loaded,
     * load-more does nothing, profiles do not open and no result is set on back.
     */
    private var dataBundle: Bundle? = null
    /**
     * Starts false, and the adapter is built with this value. Init changes it afterwards, so it
     * must also be pushed through setPostLikedValue.
     */
    private var getPostValue = false
    /**
     * Changed only in onConfigurationChanged. While true, swipes are ignored and back goes to the
     * holder's landscape handler instead of closing.
     */
    private var isLandScapeMOde = false
    /**
     * Page index reported by getVisibleItem. Only requestNextStory and requestPrevStory change it,
     * not the initial scrollToPosition from the bundle.
     */
    private var currentItem = 0
    private lateinit var gameViewModel: GameViewModel
    override fun getLayoutId(): Int {
        return R.layout.activity_post_details
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    /**
     * Order matters here. Bundle data comes first so type is known, then the view models and their
     * observers, then the views, which builds feedsListAdapter. Only then is the bundle used to
     * seed or load posts.
     */
    override fun init() {

        // The demo overlay shows while the stored count is below 2. Taps raise the count, e.g. 0 →
        // 1 → 2, and later openings then hide it.
        imgDemo.visibility =
            if (userPreferences.demoPostScreenCount < 2) View.VISIBLE else View.GONE
        retrieveBundleData()
        setUpAdView()
        registerViewModel()
        setUpViews()


        // Runs on every layout pass, so the adapter is told the keyboard state again each time.
        // Example: root height 2000 px and visible bottom 1300 give a gap of 700, which exceeds
        // 300, so the keyboard counts as shown.
        clParent.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                clParent.getWindowVisibleDisplayFrame(r)
                val screenHeight = clParent.rootView.height

                val keypadHeight = screenHeight - r.bottom
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    feedsListAdapter.onShowKeyboard()
                    // keyboard is opened
                } else {
                    feedsListAdapter.onHideKeyboard()
                    // keyboard is closed
                }
            }
        })

        imgDemo.setOnClickListener {
            // The count stops rising at 3, so it never grows without bound.
            if (userPreferences.demoPostScreenCount <= 2) {
                userPreferences.setDemoPostScreenCount(userPreferences.demoPostScreenCount + 1)
            }
            if (imgDemo.visibility == View.VISIBLE) {
                imgDemo.visibility = View.GONE
            }
        }

        // A postList key wins and needs no request. Without it, notification, channelId, gameId
        // and unreadUserId are each checked separately, so a bundle holding several of them starts
        // several loads into the same list.
        dataBundle?.let {
            if (it.containsKey("getPostLiked")) {
                // The adapter already exists here with the false default, so the liked flag must
                // go through setPostLikedValue.
                getPostValue = it.getBoolean("getPostLiked")
                feedsListAdapter.setPostLikedValue(getPostValue)
            }
            if (it.containsKey("postList")) {
                feedsList.addAll(it.getParcelableArrayList("postList")!!)
                feedsListAdapter.notifyDataSetChanged()
                // A missing position key gives Bundle's default 0, the first post.
                recyclerView.scrollToPosition(it.getInt("position"))
            } else {
                if (it.containsKey("notification")) {
                    // Setting 1 before the load makes setView do a full refresh and keeps the
                    // notification observer from clearing the list.
                    lastPostId = 1
                    loadSinglePost(it.getInt("postId"))
                }
                if (it.containsKey("channelId")) {
                    channelId = it.getInt("channelId")
                    val typeId = it.getInt("typeId")

                    // With typeId 124, the posts come in the "list" key and are shown without any
                    // request. positionAdap and valueInt are kept for setView.
                    if (it.getInt("typeId") == 124) {
                        positionAdap = it.getInt("position")
                        valueInt = it.getInt("typeId")
                        feedsList.clear()
                        feedsList.addAll(it.getParcelableArrayList("list")!!)
                        feedsListAdapter.notifyDataSetChanged()
                        recyclerView.scrollToPosition(positionAdap!!)
                    } else {
                        // Any other typeId fetches the first channel page while lastPostId is
                        // still null.
                        loadChannelPosts(true)
                    }
                }
                if (it.containsKey("gameId")) {
                    gameId = it.getInt("gameId")
                    loadGamePosts(true)
                }
                if (it.containsKey("unreadUserId")) {
                    senderUserID = it.getInt("unreadUserId")
                    loadPostsByUserID(true)
                }
            }
        }
    }

    /**
     * Like the other load helpers, sends nothing when userPreferences.deviceData is null, so the
     * list is left as it is. Results arrive in gameDetailsList.
     */
    private fun loadGamePosts(showLoader: Boolean) {
        userPreferences.deviceData?.let {
            gameViewModel.getDetailsGamesList(
                gameId!!,
                lastPostId,
                it.userID,
                it.userAuthenticationKey,
                it.membershipTypeID,
                it.userDeviceID,
                showLoader
            )
        }
    }

    /**
     * Fetches posts for senderUserID, which init reads from unreadUserId. It is also the load-more
     * path for type 24.
     */
    private fun loadPostsByUserID(showLoader: Boolean) {
        userPreferences.deviceData?.let {
            homeViewModel.getPostsByUserID(
                lastPostId,
                it.userID,
                it.userAuthenticationKey,
                it.membershipTypeID,
                it.userDeviceID,
                senderUserID,
                showLoader
            )
        }
    }

    /**
     * Used for the first channel page and, with the loader hidden, for load-more when type is 18.
     */
    private fun loadChannelPosts(showLoader: Boolean) {
        userPreferences.deviceData?.let {
            /*call api*/
            channelsViewModel.getChannelPosts(
                lastPostId,
                channelId!!,
                it.userID,
                it.userAuthenticationKey,
                it.membershipTypeID,
                it.userDeviceID,
                showLoader
            )
        }
    }

    /**
     * Results arrive in notificationPosts. This load always shows the loader.
     */
    private fun loadSinglePost(postId: Int) {
        userPreferences.deviceData?.let {
            /*call api*/
            homeViewModel.getNotificationPost(
                postId, it.userID, it.userAuthenticationKey, it.membershipTypeID,
                it.userDeviceID, true
            )
        }
    }

    // retrieving previous screen's data from bundle
    private fun retrieveBundleData() {
        // Bundle.getInt returns 0 for a missing key. So when a bundle exists, type, gameId and
        // channelId become 0 rather than null; they stay null only when there is no bundle.
        dataBundle = intent?.getBundleExtra("dataBundle")
        type = dataBundle?.getInt("type")
        gameId = dataBundle?.getInt("gameId")
        channelId = dataBundle?.getInt("channelId")
    }

    /**
     * Created on first use and shared by the RecyclerView and every position lookup in the swipe,
     * profile and lifecycle code.
     */
    private val linearLayoutManager: NonScrollLayoutManager by lazy {
        NonScrollLayoutManager(this)
    }

    // setup ad if it is necessary
    private fun setUpAdView() {
        // Ads load only when membershipTypeID is exactly 1. Missing deviceData or any other value
        // hides the ad view.
        if (userPreferences.deviceData?.membershipTypeID == 1) {
            avPostDetails.visibility = View.VISIBLE
            avPostDetails.loadAd(AdRequest.Builder().build())
        } else {
            avPostDetails.visibility = View.GONE
        }
    }

    private fun setUpViews() {
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = feedsListAdapter
        recyclerView.addOnItemTouchListener(recyclerTouchListener)
        // Snapping makes each fling settle on a single post, so findFirstVisibleItemPosition names
        // the post on screen, which the player calls rely on.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
    }

    private fun registerViewModel() {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel::class.java)
        channelsViewModel = ViewModelProviders.of(this).get(ChannelViewModel::class.java)
        observeViewModel()
    }

    /**
     * Picks the request from type. Every branch passes lastPostId as the offset, so callers must
     * set it first, as the adapter's LoadMoreInterface does.
     */
    fun loadMoreItems(showLoader: Boolean) {

        // Load-more applies only to screens opened with a post list, a channel, a game or
        // "urUnreadList". Any other entry gets no further pages, and isLoadingMore stays false.
        if (dataBundle != null && (dataBundle!!.containsKey("postList") || dataBundle!!.containsKey(
                "channelId"
            ) || dataBundle!!.containsKey("gameId") || dataBundle!!.containsKey("urUnreadList"))
        ) {
            userPreferences.deviceData?.apply {
                when {
                    type == 2 -> {
                        homeViewModel.getLatestPosts(
                            lastPostId,
                            "",
                            userID,
                            userAuthenticationKey,
                            membershipTypeID,
                            userDeviceID,
                            showLoader
                        )
                    }
                    // Loads the viewer's own posts, with the final flag false.
                    type == 8 -> {
                        /*call api*/
                        homeViewModel.getUsersPosts(
                            userID, lastPostId,
                            userID,
                            userAuthenticationKey,
                            membershipTypeID,
                            userDeviceID,
                            showLoader, false
                        )
                    }
                    // Uses the author of the last loaded post, so it reads feedsList.last() and
                    // needs at least one post loaded.
                    type == 15 -> {
                        homeViewModel.getUsersPosts(
                            feedsList.last().userID, lastPostId,
                            userID,
                            userAuthenticationKey,
                            membershipTypeID,
                            userDeviceID,
                            showLoader, false
                        )
                    }
                    // Same request as type 8 except the final flag is true.
                    type == 23 -> {
                        /*call api*/
                        homeViewModel.getUsersPosts(
                            userID, lastPostId,
                            userID,
                            userAuthenticationKey,
                            membershipTypeID,
                            userDeviceID,
                            showLoader, true
                        )
                    }
                    type == 9 -> homeViewModel.getMyFeeds(
                        lastPostId, "", true,
                        userID,
                        userAuthenticationKey,
                        membershipTypeID,
                        userDeviceID, showLoader
                    )
                    // Differs from type 9 by passing null instead of "" and false instead of true.
                    type == 16 -> {
                        /*call api*/
                        homeViewModel.getMyFeeds(
                            lastPostId, null, false,
                            userID,
                            userAuthenticationKey,
                            membershipTypeID,
                            userDeviceID, showLoader
                        )
                    }
                    type == 1 -> {
                        /*call api*/
                        homeViewModel.getExploreFeeds(
                            lastPostId, null,
                            userID,
                            userAuthenticationKey,
                            membershipTypeID,
                            userDeviceID,
                            showLoader
                        )
                    }
                    // Same game request as loadGamePosts, made inline with the loader flag from
                    // the caller.
                    type == 17 -> {
                        /*call api*/
                        gameViewModel.getDetailsGamesList(
                            gameId!!,
                            lastPostId,
                            userID,
                            userAuthenticationKey,
                            membershipTypeID,
                            userDeviceID,
                            showLoader
                        )
                    }
                    // Types 18 and 24 reuse the channel and per-user helpers, which read channelId
                    // and senderUserID.
                    type == 18 -> loadChannelPosts(false)
                    type == 24 ->
                        loadPostsByUserID(false)


                    else -> showToast("null Post", this@PostDetailsActivity)
                }
            }
        }
    }

    /**
     * Built lazily on first access in setUpViews, after retrieveBundleData, so type is already
     * known. Types 1 and 17 pass through unchanged, and every other type becomes 15. The callback
     * properties assigned below are declared later but are set during construction, before init
     * runs.
     */
    private val feedsListAdapter: FeedsListAdapter by lazy {
        FeedsListAdapter(
            this,
            feedsList,
            if (type == 1) {
                1
            } else if (type == 17) {
                17
            } else {
                15
            }, getPostValue
        ).apply {
            openFeedsProfile = openUserProfile
            updateMyPosts = updatePosts
            storyMainCallbacks = storyMainCallBacks

            loadMoreInterface = object : LoadMoreInterface {
                override fun loadMoreItems() {
                    // Clearing the flag first keeps repeated end-of-list calls from sending the
                    // same page twice.
                    if (isLoadingMore) {
                        isLoadingMore = false

                        // The offset is the current count: with 10 posts it becomes 10, and
                        // setView later inserts the new page from position 10. With exactly one
                        // post it becomes 1, which setView treats as a full refresh.
                        lastPostId = feedsList.size
                        this@PostDetailsActivity.loadMoreItems(false)
                    }
                }
            }
        }
    }

    private val postListAdapter: PostDetailAdapter by lazy {
        PostDetailAdapter(
            this,
            feedsList,
            if (type == 1) {
                1
            } else if (type == 17) {
                17
            } else {
                15
            }
        ).apply {
            storyMainCallbacks = storyMainCallBacks

            loadMoreInterface = object : LoadMoreInterface {
                override fun loadMoreItems() {
                    if (isLoadingMore) {
                        isLoadingMore = false

                        lastPostId = feedsList.size
                        this@PostDetailsActivity.loadMoreItems(false)
                    }
                }
            }
        }
    }


    /**
     * Opens another user's profile only for bundle types 1, 2, 9, 16, 18 and 24. A tap on the
     * viewer's own ID does nothing, while missing deviceData lets any ID through.
     */
    private val openUserProfile: OpenFeedsProfile = object : OpenFeedsProfile {
        override fun openProfile(myFeedsItem: Int) {
            if (dataBundle != null) {
                when (dataBundle!!.getInt("type")) {
                    1, 2, 9, 16, 18, 24 -> {
                        val deviceData = userPreferences.deviceData
                        if (deviceData == null || myFeedsItem != deviceData.userID) {
                            val positionValue =
                                linearLayoutManager.findFirstVisibleItemPosition()
                            if (positionValue != RecyclerView.NO_POSITION) {
                                // The visible page's stories and video are paused before the
                                // fragment covers the pager. onResume will not restart them while
                                // a fragment is on the back stack, so the fragment gets
                                // videoPlayCallback to resume playback.
                                feedsListAdapter.globalHolder?.mStoriesView?.pause()
                                feedsListAdapter.stopPlayer(positionValue)
                            }
                            supportFragmentManager.addSlidingFragmentBackStack(
                                ProfileFragment.newInstance(myFeedsItem).apply {
                                    videoCallback = videoPlayCallback
                                },
                                "Others Profile", R.id.flContainer
                            )
                        }
                    }
                }
            }
        }
    }
    private var videoPlayCallback: VideoPlayCallback = object : VideoPlayCallback {

        // Restarts the player on the first visible page; nothing happens when no item is visible.
        override fun resumePlay() {
            val positionValue = linearLayoutManager.findFirstVisibleItemPosition()
            if (positionValue != RecyclerView.NO_POSITION) {
                feedsListAdapter.resumePlayer(positionValue)
            }

        }
    }

    private val updatePosts: UpdateMyPosts = object : UpdateMyPosts {

        override fun updatePostList(clickedPosition: Int, actionType: Int, updatedItem: Post) {
            // Action 6 only copies isFavorited into the local post and is not broadcast. Every
            // other action goes out on EventBus, but only when the launching intent carries
            // handleCallBacks.
            if (actionType == 6) {//like favored
                feedsList[clickedPosition].isFavorited = updatedItem.isFavorited
            } else {
                if (intent.hasExtra("handleCallBacks")) {
                    EventBus.getDefault().post(
                        PojoUpdatePostAction(
                            clickedPosition, actionType, updatedItem
                        )
                    )
                }
            }
        }
    }

    private var storyMainCallBacks = object : StoryMainCallbacks {
        override fun requestNextStory() {
            // Example: with 5 posts and page 3 fully visible, the target is 4, which is allowed.
            // On page 4 the target is 5 and nothing happens. If no page is fully visible, the
            // lookup gives -1, so this moves to 0.
            val visibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition() + 1
            if (visibleItem < feedsList.size) {
                currentItem = visibleItem
                linearLayoutManager.scrollToPosition(visibleItem)
                // Rebinds the target page so its story view starts fresh. The player index is
                // reset so a stale video number is not reused.
                feedsListAdapter.notifyItemChanged(visibleItem)
                feedsListAdapter.resetVideoPlayerNo()
            }
        }

        override fun requestPrevStory() {
            // No fully visible page gives -1, which becomes -2 here and is ignored, the same as
            // moving back from page 0.
            val visibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition() - 1
            if (visibleItem >= 0) {
                currentItem = visibleItem
                linearLayoutManager.scrollToPosition(visibleItem)
                feedsListAdapter.notifyItemChanged(visibleItem)
                feedsListAdapter.resetVideoPlayerNo()
            }
        }

        override fun getVisibleItem(): Int {
            // Reports the index last set by a next or previous request, not the scroll position.
            return currentItem

        }
    }


    /**
     * Built when setUpViews registers it, after the layout's recyclerView exists.
     */
    private val recyclerTouchListener: MyTouchListener by lazy {
        MyTouchListener(
            this,
            recyclerView,
            object : MyTouchListener.OnTouchActionListener {
                override fun onLeftSwipe(view: View, position: Int) {
                    // A left swipe on the last post, or a right swipe on the first, is dropped
                    // before any player state is touched.
                    if (position == feedsList.size - 1) return
                    if (!isLandScapeMOde) {
                        initPlayerState()
                        storyMainCallBacks.requestNextStory()
                    }
                }

                override fun onRightSwipe(view: View, position: Int) {
                    if (position <= 0) return
                    if (!isLandScapeMOde) {
                        initPlayerState()
                        storyMainCallBacks.requestPrevStory()
                    }
                }
            })
    }

    /**
     * Stops the current page before moving. A videoPlayerNumber of 0 or more names a story video
     * to pause. The index is then reset, the current story skipped and the first story cell
     * rebound. The holder's touch and arrow controls are disabled so no input reaches the page
     * being left.
     */
    private fun initPlayerState() {

        if (feedsListAdapter.videoPlayerNumber >= 0)
            feedsListAdapter.storiesAdapter.pausePlayer(feedsListAdapter.videoPlayerNumber)

        feedsListAdapter.resetVideoPlayerNo()
        feedsListAdapter.globalHolder?.apply {
            mStoriesView.skip()
            feedsListAdapter.storiesAdapter.notifyItemChanged(0)
            llTouch.isEnabled = false
            ivForwardStory.isEnabled = false
            ivBackwardStory.isEnabled = false
        }
    }

    private fun setView() {
        when {
            // tvNoData is reached with a safe call. The no-posts text shows only while feedsList
            // is still empty after a result.
            feedsList.isEmpty() -> {
                /*show no data layout*/
                tvNoData?.apply {
                    visibility = View.VISIBLE
                    text = getString(R.string.no_post_available)
                }
            }
            else -> {
                /*hide no data layout*/
                tvNoData?.apply {
                    visibility = View.GONE
                }
            }
        }
        // lastPostId is null on the first request and 1 after a notification load, so both get a
        // full refresh. After load-more it holds the list size from before the new page was added.
        // For example, with 10 posts already loaded, the new page is inserted at position 10.
        if (lastPostId == null || lastPostId == 1) if (valueInt == 124) {
            feedsListAdapter.notifyDataSetChanged()
            recyclerView.findViewHolderForAdapterPosition(positionAdap!!)
        } else {
            feedsListAdapter.notifyDataSetChanged()
        }
        else
            feedsListAdapter.notifyItemRangeInserted(lastPostId!!, feedsList.size - lastPostId!!)

        // Re-arms load-more. After the first request, this is the only place the flag becomes
        // true.
        isLoadingMore = true
    }

    /**
     * Every list observer below follows one rule. An empty result only matters when nothing is
     * loaded, where it shows the no-data text. A non-empty result replaces feedsList when
     * lastPostId is null and is otherwise appended, then setView notifies the adapter.
     */
    private fun observeViewModel() {
        channelsViewModel.isLoading.observe(this, Observer {
            // Null is ignored. All three view models drive the same dialog, so any one of them
            // finishing dismisses it.
            if (it != null) if (it) showDialog() else dismissDialog()
        })

        channelsViewModel.channelPosts.observe(this, Observer { channelPosts ->
            channelPosts?.let {
                when {
                    it.isEmpty() -> {
                        /*show no data layout*/
                        if (feedsList.isEmpty()) setView()
                    }
                    else -> {
                        /*refresh view at top only*/
                        if (lastPostId == null) feedsList.clear()
                        feedsList.addAll(it)

                        /*display data*/
                        setView()
                    }
                }

            }
        })

        homeViewModel.isLoading.observe(this, Observer {
            if (it != null) if (it) showDialog() else dismissDialog()
        })

        homeViewModel.myFeedsList.observe(this, Observer { myFeedsList ->
            myFeedsList?.let {
                when {
                    it.isEmpty() -> {
                        /*show no data layout*/
                        if (feedsList.isEmpty()) setView()
                    }
                    else -> {
                        /*refresh view at top only*/
                        if (lastPostId == null) feedsList.clear()
                        feedsList.addAll(it)

                        /*display data*/
                        setView()
                    }
                }

            }
        })
        homeViewModel.exploreList.observe(this, Observer { exploreList ->
            exploreList?.let {
                when {
                    it.isEmpty() -> {
                        /*show no data layout*/
                        if (feedsList.isEmpty()) setView()
                    }
                    else -> {
                        /*refresh view at top only*/
                        if (lastPostId == null) feedsList.clear()
                        feedsList.addAll(it)
                        setView()
                    }
                }

            }
        })
        homeViewModel.latestPosts.observe(this, Observer { latestPosts ->
            latestPosts?.let {
                when {
                    it.isEmpty() -> {
                        /*show no data layout*/
                        if (feedsList.isEmpty()) setView()
                    }
                    else -> {
                        /*refresh view at top only*/
                        if (lastPostId == null) feedsList.clear()
                        feedsList.addAll(it)
                        setView()
                    }
                }

            }
        })
        homeViewModel.usersPosts.observe(this, Observer { latestPosts ->
            latestPosts?.let {
                when {
                    it.isEmpty() -> {
                        /*show no data layout*/
                        if (feedsList.isEmpty()) setView()
                    }
                    else -> {
                        /*refresh view at top only*/
                        if (lastPostId == null) feedsList.clear()
                        feedsList.addAll(it)
                        setView()
                    }
                }

            }
        })
        // For notification loads lastPostId is already 1, so the result is appended rather than
        // replacing the list.
        homeViewModel.notificationPosts.observe(this, Observer { notificationPosts ->
            notificationPosts?.let {
                when {
                    it.isEmpty() -> {
                        /*show no data layout*/
                        if (feedsList.isEmpty()) setView()
                    }
                    else -> {
                        /*refresh view at top only*/
                        if (lastPostId == null) feedsList.clear()
                        feedsList.addAll(it)
                        /*display data*/
                        setView()
                    }
                }

            }
        })

        gameViewModel.isLoading.observe(this, Observer {
            if (it != null) if (it) showDialog() else dismissDialog()
        })

        gameViewModel.gameDetailsList.observe(this, Observer { game ->
            game?.let {
                when {
                    it.isEmpty() -> {
                        /*show no data layout*/
                        if (feedsList.isEmpty()) setView()
                    }
                    else -> {
                        /*refresh view at top only*/
                        if (lastPostId == null) feedsList.clear()
                        feedsList.addAll(it)

                        /*display data*/
                        setView()
                    }
                }

            }
        })
    }

    override fun onDestroy() {
        // Releases the player of the first visible page before super. With no visible item,
        // nothing is released.
        val positionValue = linearLayoutManager.findFirstVisibleItemPosition()
        if (positionValue != RecyclerView.NO_POSITION) {
            Log.d("TAG", "onDestroy :=======> POstDetails$positionValue")
            feedsListAdapter.releasePlayer(positionValue)

        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Stops playback whenever the activity leaves the foreground.
        val positionValue = linearLayoutManager.findFirstVisibleItemPosition()
        if (positionValue != RecyclerView.NO_POSITION) {
            feedsListAdapter.stopPlayer(positionValue)
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only when no fragment is on the back stack, so returning while a
        // profile is open keeps the post paused.
        if (supportFragmentManager.backStackEntryCount <= 0) {
            val positionValue = linearLayoutManager.findFirstVisibleItemPosition()
            if (positionValue != RecyclerView.NO_POSITION) {
                feedsListAdapter.resumePlayer(positionValue)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the visible page's player again; a negative position means nothing is on screen.
        if (linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
            feedsListAdapter.stopPlayer(linearLayoutManager.findFirstVisibleItemPosition())
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The landscape flag controls swipes and back handling. A hardware keyboard state that is
        // neither shown nor hidden changes nothing.
        isLandScapeMOde = newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (newConfig!!.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            feedsListAdapter.onShowKeyboard()
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            feedsListAdapter.onHideKeyboard()
        }


    }

    override fun onBackPressed() {
        if (feedsListAdapter.globalHolder != null) {
            // If the current holder's story looped at least once, a view is reported before
            // leaving.
            if (feedsListAdapter.globalHolder?.loopCount!! > 0) {
                feedsListAdapter.globalHolder?.postViewedAction()
            }
        }
        // An open gift sheet is collapsed, but this does not stop the exit below.
        if (feedsListAdapter.bottomSheetBehaviorGifts != null) {
            feedsListAdapter.collapseBottomSheet()
        }
        // In landscape, back goes to the holder's landscape handler and the activity stays open.
        if (isLandScapeMOde)
            feedsListAdapter.globalHolder?.onLandScapeMode()
        else {
            if (dataBundle != null) {
                // When the launcher asked for refreshBack, RESULT_OK with refreshBack true is set
                // before finishing.
                if (dataBundle!!.containsKey("refreshBack")) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("refreshBack", true)
                    setResult(Activity.RESULT_OK, returnIntent)
                }
            }
            super.onBackPressed()
        }
    }

}
