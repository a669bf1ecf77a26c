/*
 * Shows a list of posts handed in through the arguments as full-width pages in a snapping
 * RecyclerView, and fetches further pages from a view model chosen by the integer "type" argument.
 * bindViews reads the arguments, creates the view models and registers observers. setData seeds
 * feedsList from "postList" and scrolls to "position". When the adapter calls loadMoreInterface,
 * lastPostId is set to the current list size and loadMoreData runs; each observer appends the
 * result and setView notifies the inserted range. Swipes go through recyclerTouchListener to
 * storyMainCallBacks, which steps one post and resets the video player state.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.viewModels.GameViewModel
import com.jalnoto.bsochill.viewModels.HomeViewModel
import com.jalnoto.bsochill.views.adapters.FeedsListAdapter
import com.jalnoto.bsochill.views.customViews.storyView.MyTouchListener
import com.jalnoto.bsochill.views.customViews.storyView.NonScrollLayoutManager
import com.jalnoto.bsochill.views.viewInterfaces.LoadMoreInterface
import com.jalnoto.bsochill.views.viewInterfaces.OpenFeedsProfile
import com.jalnoto.bsochill.views.viewInterfaces.StoryMainCallbacks
import com.jalnoto.bsochill.views.viewInterfaces.UpdateHome
import com.jalnoto.bsochill.views.viewInterfaces.UpdateMyPosts
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class PostDetailsFragment : BaseRecyclerViewFragment() {
    override fun getLayoutId() = R.layout.fragment_home_feeds

    override
    fun bindViews(view: View) {
        // Bundle.getInt returns 0 for a missing key, so a missing "type" reaches the else branch
        // of loadMoreData; both fields stay null only when there are no arguments.
        type = arguments?.getInt("type")
        gameId = arguments?.getInt("gameId")
        // ViewModelProviders.of(this) scopes both view models to this fragment, so their LiveData
        // carries only this screen's requests.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel::class.java)
        // Must come after both lateinit view models are assigned, or observeViewModel throws when
        // it reads them.
        observeViewModel()
    }

    /**
     * Unlike loadMore, this path skips the isLoadingMore check and requests the next page at once.
     */
    override fun loadMoreItems() {
        lastPostId = feedsList.size
        loadMoreData(false)
    }

    override fun setData() {
        disableRefreshLayout()

        // Only membershipTypeID 1 loads a banner ad; any other value, or null device data, hides
        // the view.
        val mAdView = view!!.findViewById<AdView>(R.id.avPostDetails)
        val responseData = getDeviceData()
        if (responseData != null && responseData.membershipTypeID == 1) {
            mAdView.visibility = View.VISIBLE
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        } else {
            mAdView.visibility = View.GONE
        }

        val rvFeedsList = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // With no item animator, the notifyItemChanged calls made by the story callbacks rebind
        // pages without change animations.
        rvFeedsList.itemAnimator = null
        rvFeedsList.addOnScrollListener(horizontalScrollListener)
        rvFeedsList.addOnItemTouchListener(recyclerTouchListener)
        // PagerSnapHelper settles each fling on a single item, so one post fills the screen at a
        // time.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(rvFeedsList)

        if (arguments != null) {
            // The "postList" entry must be present, since the result is assigned to a non-null
            // List; lastPostId stays null here because no page has been requested yet.
            val list: List<Post> = arguments!!.getParcelableArrayList("postList")
            feedsList.addAll(list)
            feedsListAdapter.notifyDataSetChanged()
            // A missing "position" reads as 0, which opens on the first post.
            view!!.findViewById<RecyclerView>(R.id.recyclerView)
                    .scrollToPosition(arguments!!.getInt("position"))
        }
    }

    /**
     * Pauses the video the adapter marks as playing (videoPlayerNumber of -1 or below means none),
     * resets that marker, then refreshes the first stories item and disables the touch and arrow
     * controls on the adapter's global holder before a swipe moves to another post.
     */
    internal fun initPlayerState() {
        if (feedsListAdapter.videoPlayerNumber >= 0) {
            feedsListAdapter.storiesAdapter
                    .pausePlayer(feedsListAdapter.videoPlayerNumber)
        }
        feedsListAdapter.resetVideoPlayerNo()
        val holder = feedsListAdapter.globalHolder
        holder?.apply {
            mStoriesView.skip()
            feedsListAdapter.storiesAdapter
                    .notifyItemChanged(
                            0
                    )
            llTouch.isEnabled = false
            ivForwardStory.isEnabled = false
            ivBackwardStory.isEnabled = false
        }
    }


    private lateinit var homeViewModel: HomeViewModel
    private lateinit var gameViewModel: GameViewModel
    private var type: Int? = null
    private var gameId: Int? = null
    /**
     * Holds feedsList.size at the moment of a load-more request; it is both the offset sent to the
     * view model and the first row setView reports as inserted. It stays null until the first
     * load-more.
     */
    private var lastPostId: Int? = null

    override
    fun getCurrentLayoutManager(): RecyclerView.LayoutManager {
        return linearLayoutManager
    }

    override
    fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return feedsListAdapter
    }

    override
    fun pullDownToRefresh() {
        disableRefreshLayout()
    }

    // Fetches the next page from the source matching the list type the posts came from
    private fun loadMoreData(loader: Boolean) {
        // With null device data nothing is requested, and since loadMore has already cleared
        // isLoadingMore, later load-more calls are ignored until setView runs again.
        val responseData = getDeviceData()
        if (responseData != null) {
            // 1 is explore, 2 latest posts, 8 and 23 the signed-in user's posts differing only in
            // the last flag, 9 and 16 getMyFeeds with flag true or false, 15 the posts of the last
            // shown post's author, 17 a game's post list.
            when (type) {
                1 -> {
                    homeViewModel
                            .getExploreFeeds(
                                    lastPostId,
                                    null,
                                    responseData.userID,
                                    responseData.userAuthenticationKey,
                                    responseData.membershipTypeID,
                                    responseData.userDeviceID,
                                    loader
                            )
                }
                2 -> {
                    homeViewModel
                            .getLatestPosts(
                                    lastPostId, "",
                                    responseData.userID, responseData.userAuthenticationKey,
                                    responseData.membershipTypeID,
                                    responseData.userDeviceID, loader
                            )
                }
                8 -> {
                    homeViewModel
                            .getUsersPosts(
                                    responseData.userID, lastPostId,
                                    responseData.userID, responseData.userAuthenticationKey,
                                    responseData.membershipTypeID,
                                    responseData.userDeviceID, loader, false
                            )
                }
                9 -> {
                    homeViewModel
                            .getMyFeeds(
                                    lastPostId,
                                    "",
                                    true,
                                    responseData.userID,
                                    responseData.userAuthenticationKey,
                                    responseData.membershipTypeID,
                                    responseData.userDeviceID,
                                    loader
                            )
                }
                15 -> {

                    // Requires feedsList to hold at least one post, because last() throws on an
                    // empty list.
                    homeViewModel.getUsersPosts(
                            feedsList.last().userID,
                            lastPostId, responseData.userID,
                            responseData.userAuthenticationKey, responseData.membershipTypeID,
                            responseData.userDeviceID, loader, false
                    )

                }
                16 -> {
                    homeViewModel.getMyFeeds(
                            lastPostId,
                            null, false,
                            responseData.userID, responseData.userAuthenticationKey,
                            responseData.membershipTypeID,
                            responseData.userDeviceID, loader
                    )
                }
                17 -> {
                    // gameId is null only when there are no arguments; otherwise a missing
                    // "gameId" reads as 0.
                    gameViewModel.getDetailsGamesList(
                            gameId!!,
                            lastPostId, responseData.userID, responseData.userAuthenticationKey,
                            responseData.membershipTypeID,
                            responseData.userDeviceID, loader
                    )
                }
                23 -> {
                    homeViewModel.getUsersPosts(
                            responseData.userID, lastPostId,
                            responseData.userID, responseData.userAuthenticationKey,
                            responseData.membershipTypeID,
                            responseData.userDeviceID, loader, true
                    )
                }
                else -> {
                    // Reached for any unlisted type, including 0 from a missing "type".
                    showToast("null Post", context)
                }
            }
        }
    }

    private fun observeViewModel() {

        // Every observer here follows one rule. An empty page still calls setView when posts are
        // shown, so zero rows are inserted and isLoadingMore is set true again. A non-empty page
        // replaces the list only when lastPostId is null, and otherwise appends. Example: with 10
        // posts, lastPostId 10 and a page of 5, feedsList grows to 15 and rows 10 to 14 are
        // inserted.
        homeViewModel.myFeedsList.observe(this, object : Observer<List<Post>> {
            override fun onChanged(list: List<Post>?) {
                list?.apply {
                    if (isEmpty()) {
                        if (feedsList.isNotEmpty()) {
                            setView()
                        }
                    } else {
                        if (lastPostId == null) {
                            feedsList.clear()
                        }
                        feedsList.addAll(list)
                        setView()
                    }
                }
            }
        })
        // Same handling as myFeedsList, for explore results.
        homeViewModel.exploreList.observe(this, object : Observer<List<Post>> {
            override fun onChanged(list: List<Post>?) {
                list?.apply {
                    if (isEmpty()) {
                        if (feedsList.isNotEmpty()) {
                            setView()
                        }
                    } else {
                        if (lastPostId == null) {
                            feedsList.clear()
                        }
                        feedsList.addAll(list)
                        setView()
                    }
                }
            }
        })
        // Same handling, for latest posts.
        homeViewModel.latestPosts.observe(this, object : Observer<List<Post>> {
            override fun onChanged(list: List<Post>?) {
                list?.apply {
                    if (isEmpty()) {
                        if (feedsList.isNotEmpty()) {
                            setView()
                        }
                    } else {
                        if (lastPostId == null) {
                            feedsList.clear()
                        }
                        feedsList.addAll(list)
                        setView()
                    }
                }
            }
        })
        // Same handling, for any user's posts requested with getUsersPosts.
        homeViewModel.usersPosts.observe(this, object : Observer<List<Post>> {
            override fun onChanged(list: List<Post>?) {
                list?.apply {
                    if (isEmpty()) {
                        if (feedsList.isNotEmpty()) {
                            setView()
                        }
                    } else {
                        if (lastPostId == null) {
                            feedsList.clear()
                        }
                        feedsList.addAll(list)
                        setView()
                    }
                }
            }
        })
        // Same handling, for the game post list from gameViewModel.
        gameViewModel.gameDetailsList.observe(this, object : Observer<List<Post>> {
            override fun onChanged(list: List<Post>?) {
                list?.apply {
                    if (isEmpty()) {
                        if (feedsList.isNotEmpty()) {
                            setView()
                        }
                    } else {
                        if (lastPostId == null) {
                            feedsList.clear()
                        }
                        feedsList.addAll(list)
                        setView()
                    }
                }
            }
        })
    }

    private fun setView() {
        // The no-data text is chosen from the whole list, not from the size of the last page.
        if (feedsList.isEmpty()) {
            showNoDataTextView(R.string.no_post_available)
        } else {
            hideNoDataTextView()
        }
        feedsListAdapter.apply {
            // Expects lastPostId to be non-null, which a load-more request sets before any result
            // arrives. The rows from the old list size on are inserted: with 10 posts shown,
            // lastPostId is 10 and the new rows start at position 10.
            notifyItemRangeInserted(lastPostId!!, feedsList.size - lastPostId!!)
        }
        // Re-opens the loadMore gate, so the adapter's next load-more call can request another
        // page.
        isLoadingMore = true
    }

    override
    fun onDestroyView() {
        // The visible player is released before super.onDestroyView, while the layout manager
        // still holds views; -1 means no item is laid out.
        val position = linearLayoutManager.findFirstVisibleItemPosition()
        if (position != -1) {
            feedsListAdapter.releasePlayer(position)
        }

        super.onDestroyView()
        // Lets the screen that opened this one refresh after it closes; nothing is called when no
        // listener is set.
        updateHome?.updateHome()
    }

    override fun onPause() {
        super.onPause()
        // Only the first visible post's player is stopped, since one page fills the screen.
        val position2 = linearLayoutManager.findFirstVisibleItemPosition()
        if (position2 != -1) {
            feedsListAdapter.stopPlayer(position2)
        }
    }

    /**
     * Public so callers outside this fragment can restart the video of the first visible post.
     */
    fun resumePlayer() {
        val position = linearLayoutManager.findFirstVisibleItemPosition()
        if (position != -1) {
            feedsListAdapter.resumePlayer(position)
        }
    }


    /**
     * Created on first access, which requires the fragment to be attached because of
     * requireContext.
     */
    internal val linearLayoutManager by lazy {
        NonScrollLayoutManager(requireContext())
    }
    internal val feedsList = mutableListOf<Post>()
    /**
     * Built lazily, so the mode it reads from type (1 stays 1, anything else becomes 15) is fixed
     * at first access; that access must come after bindViews sets type, or null gives 15.
     */
    internal val feedsListAdapter: FeedsListAdapter by lazy {
        FeedsListAdapter(
                requireContext(),
                feedsList,
                if (type == 1) 1 else 15,
                false
        ).apply {
            // The listener fields declared further down are set during construction, before this
            // lazy block first runs, so none of them is null here.
            openFeedsProfile = this@PostDetailsFragment.openUserProfile
            updateMyPosts = updatePosts
            storyMainCallbacks = storyMainCallBacks
            loadMoreInterface = this@PostDetailsFragment.loadMore
        }
    }
    internal var storyMainCallBacks: StoryMainCallbacks = object : StoryMainCallbacks {
        override fun requestNextStory() {
            // Example: with 5 posts and post 3 fully visible, it moves to 4; with post 4 visible
            // it does nothing, because 5 is not below the size.
            val position = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
            if (position + 1 < feedsList.size) {
                // currentItem is updated before the scroll so getVisibleItem already reports the
                // target while the adapter rebinds it.
                currentItem = position + 1
                linearLayoutManager.scrollToPosition(position + 1)
                feedsListAdapter.apply {
                    notifyItemChanged(position + 1)
                    // Clears the adapter's playing-video marker so the newly shown post starts
                    // with no player marked active.
                    resetVideoPlayerNo()
                }
            }
        }

        override fun requestPrevStory() {
            val position = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
            // Stops at the first post: from position 0, position - 1 is -1 and nothing moves.
            if (position - 1 >= 0 && !feedsList.isEmpty()) {
                currentItem = position - 1
                linearLayoutManager.scrollToPosition(position - 1)

                feedsListAdapter.apply {
                    notifyItemChanged(position - 1)
                    resetVideoPlayerNo()
                }
            }
        }

        // Reports only moves made through these two callbacks; it starts at 0 and is not changed
        // by the initial scroll in setData.
        override fun getVisibleItem(): Int {
            return currentItem
        }
    }

    var currentItem = 0


    private val loadMore = object : LoadMoreInterface {
        override fun loadMoreItems() {
            // Acts only while isLoadingMore is true and clears it at once, so repeated calls
            // during a pending request are dropped until setView sets it again.
            if (isLoadingMore) {
                isLoadingMore = false
                lastPostId = feedsList.size
                loadMoreData(false)
            }
        }
    }

    private val openUserProfile = object : OpenFeedsProfile {
        override fun openProfile(profileId: Int) {
            arguments?.let {
                // Only list types 1, 2 and 16 open a profile; for every other type the tap is
                // ignored.
                val type = it.getInt("type")
                when (type) {
                    1, 2, 16 -> {
                        val position1 = linearLayoutManager.findFirstVisibleItemPosition()
                        if (position1 != -1) {
                            // The video is stopped before the profile slides over this screen; the
                            // profile gets videoPlayCallback so it can resume the video on return.
                            feedsListAdapter.stopPlayer(position1)
                        }
                        val fragment = ProfileFragment.newInstance(profileId)
                        fragment.videoCallback = videoPlayCallback
                        requireFragmentManager().addSlidingFragmentBackStack(
                                fragment,
                                "Others Profile", R.id.flContainer
                        )
                    }
                }
            }
        }
    }
    private var videoPlayCallback = object : VideoPlayCallback {
        override fun resumePlay() {
            // Resumes the first visible post's player, matching the position stopped in
            // openProfile.
            val position1 = linearLayoutManager.findFirstVisibleItemPosition()
            if (position1 != -1) {
                feedsListAdapter.resumePlayer(position1)
            }
        }

    }
    private val updatePosts = object : UpdateMyPosts {
        override fun updatePostList(position: Int, action: Int, post: Post) {
            // Passes edits from the adapter on to the outer listener; they are dropped when
            // updateMyPosts is null.
            updateMyPosts?.updatePostList(position, action, post)
        }
    }

    var updateHome: UpdateHome? = null
    var updateMyPosts: UpdateMyPosts? = null
    /**
     * A custom getter, so each read builds a new MyTouchListener for the current view; setData
     * reads it once, after the view exists.
     */
    private val recyclerTouchListener get() = run {
        // Built for the fragment's current view, which exists once setData runs.
        MyTouchListener(
                requireActivity(),
                view!!.findViewById<RecyclerView>(R.id.recyclerView),
                object : MyTouchListener.OnTouchActionListener {
                    override fun onLeftSwipe(view: View?, position: Int) {
                        // The last post has no next page, so a left swipe there does nothing and
                        // the player state is left as it is.
                        if (position == feedsList.size - 1) return
                        // The current player is paused and its controls disabled before the page
                        // changes, so video playback from the old page does not carry over.
                        initPlayerState()
                        storyMainCallBacks.requestNextStory()
                    }

                    override fun onRightSwipe(view: View?, position: Int) {
                        // Positions 0 and below have no previous post, so a right swipe there is
                        // ignored.
                        if (position <= 0) return
                        initPlayerState()
                        storyMainCallBacks.requestPrevStory()
                    }

                })
    }
}
