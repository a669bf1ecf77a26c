/*
 * Shows a feed of posts one at a time: the list snaps to a single item, and left and right swipes
 * move between items, rather than free scrolling. The numeric type argument chooses which view
 * model request fills the feed. Six view-model page lists all go to one observer. It replaces
 * feedsList when lastPostId is null and appends to it otherwise, then tells the adapter what
 * changed. Because lastPostId is both the paging cursor and the insert offset, it must be set to
 * null before every fresh load. The visible item's player is stopped, resumed or released through
 * the adapter on lifecycle events, tab switches and navigation.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.addFadingFragmentBackStack
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.viewModels.ChannelViewModel
import com.jalnoto.bsochill.viewModels.GameViewModel
import com.jalnoto.bsochill.viewModels.HomeViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.FeedsListAdapter
import com.jalnoto.bsochill.views.customViews.storyView.MyTouchListener
import com.jalnoto.bsochill.views.customViews.storyView.NonScrollLayoutManager
import com.jalnoto.bsochill.views.viewInterfaces.LoadMoreInterface
import com.jalnoto.bsochill.views.viewInterfaces.OpenFeedsProfile
import com.jalnoto.bsochill.views.viewInterfaces.StoryMainCallbacks
import com.jalnoto.bsochill.views.viewInterfaces.UpdateHome
import com.jalnoto.bsochill.views.viewInterfaces.UpdateMyPosts
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback
import com.google.android.gms.ads.AdView

class PostDetailPagerFragment : BaseRecyclerViewFragment() {

    /**
     * Chooses the branch of loadMoreData and, in openUserProfile, whether profiles may be opened.
     * It is null only when the fragment has no arguments, and then loadMoreData falls to its toast
     * branch.
     */
    private var type: Int? = null
    private var channelId: Int? = null
    /**
     * Read only by the type 17 branch of loadMoreData, where it is unwrapped with !!.
     */
    private var gameId: Int? = null
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var channelsViewModel: ChannelViewModel
    private lateinit var gameViewModel: GameViewModel
    /**
     * Null means the next page replaces the list. Otherwise it holds the list size taken just
     * before a load-more request, so it is also the index where the appended rows begin.
     */
    private var lastPostId: Int? = null
    /**
     * Identity of the last list the observer processed; compared with !== so that only a new list
     * instance is handled.
     */
    private var handledPosts: Any? = null
    /**
     * Position chosen by the last swipe; returned by getVisibleItem and used to stop the player
     * when the fragment is hidden.
     */
    private var currentItem = 0
    /**
     * Stays false through the first qualifying onResume, so the player is resumed only on later
     * resumes.
     */
    private var storiesLoaded = false
    var updateHome: UpdateHome? = null
    var updateMyPosts: UpdateMyPosts? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_post_detail_pager
    }

    companion object {

        /**
         * Only type and channelId are put in the bundle; setData reads channelId and bindViews
         * reads type.
         */
        fun newInstance(channelId: Int, type: Int): PostDetailPagerFragment {
            val fragment = PostDetailPagerFragment()
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("channelId", channelId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Makes the initial "Following" load in setData happen once per fragment instance, even if
     * setData runs again for a new view.
     */
    private var isFirstLoaded = true

    private val linearLayoutManager by lazy {
        NonScrollLayoutManager(requireContext())
    }

    private val feedsList: MutableList<Post> = ArrayList()

    /**
     * Created on first use with this fragment's callbacks attached, so profile taps, post updates,
     * story navigation and load-more requests from rows come back here.
     */
    private val feedsListAdapter: FeedsListAdapter by lazy {
        FeedsListAdapter(requireContext(), feedsList, 111, false).apply {
            openFeedsProfile = openUserProfile
            updateMyPosts = updatePosts
            storyMainCallbacks = storyMainCallBacks
            loadMoreInterface = loadMore
        }
    }

    /**
     * All three view models must be assigned before observeViewModel, which subscribes to LiveData
     * from each of them.
     */
    override fun bindViews(view: View) {
        type = arguments?.getInt("type")
        gameId = arguments?.getInt("gameId")
        channelsViewModel = ViewModelProviders.of(this).get(ChannelViewModel::class.java)
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel::class.java)
        observeViewModel()
    }

    private fun loadChannelPosts(showLoader: Boolean) {
        userPreferences.deviceData?.let {
            channelsViewModel.getChannelPosts(
                lastPostId, channelId!!, it.userID, it.userAuthenticationKey,
                it.membershipTypeID, it.userDeviceID, showLoader
            )
        }
    }

    /**
     * Nothing is requested when the stored device data is null, so the feed is left unchanged.
     */
    private fun loadPosts(showLoader: Boolean, channelId: Int) {
        userPreferences.deviceData?.let {
            channelsViewModel.getChannelPosts(
                lastPostId, channelId, it.userID, it.userAuthenticationKey,
                it.membershipTypeID, it.userDeviceID, showLoader
            )
        }
    }

    /**
     * The adapter's load-more hook. Clearing isLoadingMore closes the gate, so repeated calls
     * before the next page arrives send no duplicate requests. setView reopens it.
     */
    private var loadMore = object : LoadMoreInterface {
        override fun loadMoreItems() {
            if (isLoadingMore) {
                isLoadingMore = false
                lastPostId = feedsList.size
                loadMoreData(false)
            }
        }
    }

    /**
     * Unlike the adapter hook, this path ignores the isLoadingMore gate.
     */
    override fun loadMoreItems() {
        lastPostId = feedsList.size
        loadMoreData(false)
    }

    /**
     * Selects the Following tab and wires the list, snapping and the tab and notification clicks.
     */
    override fun setData() {
        disableRefreshLayout()
        view!!.findViewById<AdView>(R.id.avPostDetails).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.tvFollowing).isSelected = true
        view!!.findViewById<TextView>(R.id.tvForYou).isSelected = false
        // Channel 3 backs the "Following" tab, channel 1 the "For You" tab
        if (isFirstLoaded) {
            isFirstLoaded = false
            loadPosts(true, 3)
        }
        arguments?.apply {
            if (containsKey("channelId")) {
                channelId = getInt("channelId")
            }
        }
        //animation and view
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            itemAnimator = null
            layoutManager = linearLayoutManager
            adapter = feedsListAdapter
            // recyclerTouchListener is a getter that builds a new MyTouchListener on each read, so
            // it is read only here.
            addOnItemTouchListener(recyclerTouchListener)
        }

        // Snapping makes each fling settle on a single post.
        PagerSnapHelper().apply {
            attachToRecyclerView(view!!.findViewById(R.id.recyclerView))
        }

        view!!.findViewById<TextView>(R.id.tvFollowing).setOnClickListener {
            // Clearing the cursor makes the observer replace the list, and the current player is
            // released before the rows change.
            lastPostId = null
            stopPlayer()
            it.isSelected = true
            view!!.findViewById<TextView>(R.id.tvForYou).isSelected = false
            loadPosts(true, 3)
        }

        view!!.findViewById<TextView>(R.id.tvForYou).setOnClickListener {
            lastPostId = null
            stopPlayer()
            it.isSelected = true
            view!!.findViewById<TextView>(R.id.tvFollowing).isSelected = false
            loadPosts(true, 1)
            // Choosing For You hides the badge.
            view!!.findViewById<ImageView>(R.id.ivBadge).visibility = View.GONE
        }

        view!!.findViewById<ImageView>(R.id.ivNotification).setOnClickListener {
            // The visible post's video is stopped before the notifications screen covers it.
            // videoCallback lets that screen resume playback here.
            val position = linearLayoutManager.findFirstVisibleItemPosition()
            if (position != RecyclerView.NO_POSITION) {
                feedsListAdapter.stopPlayer(position)
            }
            requireFragmentManager().addFadingFragmentBackStack(
                NotificationFragment()
                    .apply {
                        videoCallback = videoPlayCallback
                    }, getString(R.string.search), R.id.flContainer
            )
        }
    }

    /**
     * Uses the base class's deviceData; nothing is requested when it is null. Each type sends a
     * different request with lastPostId as the cursor, and every result arrives at the shared
     * observer.
     */
    private fun loadMoreData(showLoader: Boolean) {
        deviceData?.let {
            when (type) {
                2 -> {
                    homeViewModel.getLatestPosts(
                        lastPostId, "",
                        it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID,
                        showLoader
                    )
                }
                8 -> {
                    homeViewModel.getUsersPosts(
                        it.userID,
                        lastPostId,
                        it.userID,
                        it.userAuthenticationKey,
                        it.membershipTypeID,
                        it.userDeviceID,
                        showLoader,
                        false
                    )
                }

                15 -> {
                    // Asks for the posts of the author of the last loaded post; last() throws if
                    // feedsList is empty.
                    homeViewModel.getUsersPosts(
                        feedsList.last().userID,
                        lastPostId,
                        it.userID,
                        it.userAuthenticationKey,
                        it.membershipTypeID,
                        it.userDeviceID,
                        showLoader,
                        false
                    )
                }
                23 -> {
                    // Same request as type 8 except for the final flag.
                    homeViewModel.getUsersPosts(
                        it.userID,
                        lastPostId,
                        it.userID,
                        it.userAuthenticationKey,
                        it.membershipTypeID,
                        it.userDeviceID,
                        showLoader,
                        true
                    )
                }
                9 -> {
                    homeViewModel.getMyFeeds(
                        lastPostId, "", true,
                        it.userID, it.userAuthenticationKey, it.membershipTypeID,
                        it.userDeviceID, showLoader
                    )
                }
                16 -> {
                    homeViewModel.getMyFeeds(
                        lastPostId, null, false,
                        it.userID, it.userAuthenticationKey, it.membershipTypeID,
                        it.userDeviceID, showLoader
                    )
                }

                1 -> {
                    homeViewModel.getExploreFeeds(
                        lastPostId,
                        null,
                        it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID,
                        showLoader
                    )
                }

                17 -> {
                    gameViewModel.getDetailsGamesList(
                        gameId!!,
                        lastPostId, it.userID, it.userAuthenticationKey,
                        it.membershipTypeID, it.userDeviceID, showLoader
                    )
                }

                18 -> {
                    // Follows the selected tab: Following loads channel 3, otherwise channel 1.
                    val p = if (view!!.findViewById<TextView>(R.id.tvFollowing).isSelected) 3 else 1
                    loadPosts(
                        false,
                        p
                    )
                }
                else -> {
                    showToast("null Post", context)
                }


            }
        }
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager {
        return linearLayoutManager
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return feedsListAdapter
    }

    /**
     * A pull only hides the refresh indicator; no data is requested.
     */
    override fun pullDownToRefresh() {
        disableRefreshLayout()
    }

    private fun observeViewModel() {
        // Only the channel view model's loading state drives the refresh indicator.
        channelsViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let { isLoading ->
                if (isLoading) {
                    enableRefreshLayout()
                } else {
                    disableRefreshLayout()
                }
            }
        })

        // The home and game view models' pages, which the other types load, are shown alike.
        listOf(channelsViewModel.channelPosts, homeViewModel.latestPosts, homeViewModel.usersPosts, homeViewModel.myFeedsList,
            homeViewModel.exploreList, gameViewModel.gameDetailsList).forEach { pages -> pages.observe(viewLifecycleOwner, Observer { posts ->
            // A page already handled, which LiveData hands again to the observer of a rebuilt
            // view, is skipped.
            posts?.takeIf { p -> p !== handledPosts }?.let {
                handledPosts = it
                // For example, a fresh load (lastPostId null) of 10 posts clears the list and adds
                // 10. An empty fresh page clears the list, and setView then shows the no-data
                // text.
                if (it.isNotEmpty()) {
                    if (lastPostId == null) {
                        feedsList.clear()
                    }
                    feedsList.addAll(it)
                    setView()
                } else {
                    // An empty page while appending to a non-empty list skips setView, so
                    // isLoadingMore stays false and no further pages are asked for.
                    if (lastPostId == null) {
                        feedsList.clear()
                    }
                    if (feedsList.isEmpty()) {
                        setView()
                    }
                }
            }
        }) }
    }

    private fun setView() {

        if (feedsList.isEmpty()) {
            showNoDataTextView(R.string.no_post_available)
        } else {
            hideNoDataTextView()
        }

        // A fresh load may change every row, so the whole adapter is rebound; an appended page
        // is inserted after the old size.
        if (lastPostId == null) {
            feedsListAdapter.notifyDataSetChanged()
        } else {
            // With 10 rows before the request, lastPostId is 10. A page of 5 makes the size 15, so
            // rows 10 to 14 are inserted.
            feedsListAdapter.notifyItemRangeInserted(lastPostId!!, feedsList.size - lastPostId!!)
        }

        // Reopens the load-more gate that the adapter hook closed.
        isLoadingMore = true
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only when the home pager shows item 0 and at most one fragment is on
        // the back stack. The first such resume only sets storiesLoaded.
        if (requireActivity() is HomeActivity) {
            if ((requireActivity() as HomeActivity).pagerItem == 0
                && requireActivity().supportFragmentManager.backStackEntryCount <= 1
            ) {
                if (this.storiesLoaded) {
                    if (linearLayoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION) {
                        feedsListAdapter.resumePlayer(linearLayoutManager.findFirstVisibleItemPosition())
                    }
                }
                storiesLoaded = true
            }
        }
    }

    override fun onDestroyView() {
        // The player is released before super, which takes the layout manager off the list.
        val position = linearLayoutManager.findFirstVisibleItemPosition()
        if (position != RecyclerView.NO_POSITION) {
            feedsListAdapter.releasePlayer(position)
        }
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        val position = linearLayoutManager.findFirstVisibleItemPosition()
        if (position != RecyclerView.NO_POSITION) {
            feedsListAdapter.releasePlayer(position)
        }
    }

    /**
     * Both stops and releases the visible post's player when the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        val position = linearLayoutManager.findFirstVisibleItemPosition()
        if (position != RecyclerView.NO_POSITION) {
            feedsListAdapter.stopPlayer(position)
            feedsListAdapter.releasePlayer(position)
        }
    }

    private val openUserProfile = object : OpenFeedsProfile {
        override fun openProfile(profileId: Int) {
            // Type is read again from arguments, not from the field. Only types 1, 2, 16 and 18
            // open a profile; other types ignore the tap.
            arguments?.getInt("type")?.let { type ->
                if (type == 1 ||
                    type == 2 ||
                    type == 16 ||
                    type == 18
                ) {
                    val position = linearLayoutManager.findFirstVisibleItemPosition()
                    if (position != RecyclerView.NO_POSITION) {
                        feedsListAdapter.stopPlayer(position)
                    }
                    requireFragmentManager().addSlidingFragmentBackStack(
                        ProfileFragment.newInstance(profileId).apply {
                            videoCallback = videoPlayCallback
                        }, "Others Profile", R.id.flContainer
                    )
                }
            }
        }
    }

    /**
     * Given to fragments pushed on top so they can restart the video of the post visible here.
     */
    private var videoPlayCallback = object : VideoPlayCallback {
        override fun resumePlay() {
            val position = linearLayoutManager.findFirstVisibleItemPosition()
            if (position != RecyclerView.NO_POSITION) {
                feedsListAdapter.resumePlayer(position)
            }
        }
    }

    fun resumePlayer() {
        val position = linearLayoutManager.findFirstVisibleItemPosition()
        if (position != RecyclerView.NO_POSITION) {
            feedsListAdapter.resumePlayer(position)
        }
    }

    /**
     * Releases the visible post's player rather than only stopping it; tab switches call this
     * before a fresh load.
     */
    fun stopPlayer() {
        val position = linearLayoutManager.findFirstVisibleItemPosition()
        if (position != RecyclerView.NO_POSITION) {
            feedsListAdapter.releasePlayer(position)
        }
    }

    /**
     * Forwards post changes from the adapter to the host's updateMyPosts; they are dropped when
     * none is set.
     */
    private val updatePosts = object : UpdateMyPosts {
        override fun updatePostList(position: Int, action: Int, post: Post) {
            updateMyPosts?.updatePostList(position, action, post)
        }
    }

    private val recyclerTouchListener: MyTouchListener get() = run {
        MyTouchListener(
            requireActivity() as Context,
            view!!.findViewById<RecyclerView>(R.id.recyclerView),
            object : MyTouchListener.OnTouchActionListener {
                override fun onLeftSwipe(view: View?, position: Int) {
                    // A left swipe on the last post is ignored, and a right swipe on the first is
                    // ignored below.
                    if (position == feedsList.size - 1) {
                        return
                    }
                    // The current post's story playback is torn down before moving, so it does not
                    // keep playing off screen.
                    initPlayerState()
                    storyMainCallBacks.requestNextStory()
                }

                override fun onRightSwipe(view: View?, position: Int) {
                    if (position <= 0) {
                        return
                    }
                    initPlayerState()
                    storyMainCallBacks.requestPrevStory()
                }
            }
        )
    }

    private var storyMainCallBacks = object : StoryMainCallbacks {

        override fun requestPrevStory() {
            // Based on the first fully visible row. If no row is fully visible, NO_POSITION (-1)
            // gives -2 here and the call returns, while requestNextStory would go to row 0.
            val prevItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition() - 1
            if ((prevItem < 0) || feedsList.isEmpty()) return
            currentItem = prevItem
            linearLayoutManager.scrollToPosition(currentItem)
            // Rebinding the target row and resetting the video player number lets the new row
            // start its own playback.
            feedsListAdapter.notifyItemChanged(currentItem)
            feedsListAdapter.resetVideoPlayerNo()
        }

        override fun requestNextStory() {
            val nextItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition() + 1
            if (nextItem < feedsList.size) {
                currentItem = nextItem
                linearLayoutManager.scrollToPosition(currentItem)
                feedsListAdapter.notifyItemChanged(currentItem)
                feedsListAdapter.resetVideoPlayerNo()
            }
        }

        // Returns the last swipe target, not a position measured from the layout manager.
        override fun getVisibleItem(): Int {
            return currentItem
        }
    }

    private fun initPlayerState() {
        // A negative player number means no video is playing, so only a playing one is paused.
        if (feedsListAdapter.videoPlayerNumber >= 0) {
            feedsListAdapter.storiesAdapter
                .pausePlayer(feedsListAdapter.videoPlayerNumber)
        }
        feedsListAdapter.resetVideoPlayerNo()
        // On the holder being left, the story is skipped and its touch and forward/backward
        // controls are disabled.
        feedsListAdapter.globalHolder?.apply {
            mStoriesView.skip()
            feedsListAdapter.storiesAdapter.notifyItemChanged(0)
            llTouch.isEnabled = false
            ivForwardStory.isEnabled = false
            ivBackwardStory.isEnabled = false
        }
    }

    fun scrollToTop() {
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Does nothing before the fragment is attached to an activity, and reloads only once a
        // view exists.
        if (activity != null) {
            if (isVisibleToUser) {
                // Becoming visible requests the selected tab again from its first page.
                view?.let { v ->
                    lastPostId = null
                    loadPosts(true, if (v.findViewById<TextView>(R.id.tvFollowing).isSelected) 3 else 1)
                }
            } else {
                // Uses currentItem, the last swipe target, which can differ from the row actually
                // on screen.
                feedsListAdapter.stopPlayer(currentItem)
                feedsListAdapter.releasePlayer(currentItem)
            }
        }
    }

}
