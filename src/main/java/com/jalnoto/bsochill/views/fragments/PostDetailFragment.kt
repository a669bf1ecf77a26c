/*
 * Shows posts one per screen, snapping between them and moving forward or back on left or right
 * swipes through storyMainCallBacks. Each load goes either to the channel view model or, through
 * the type-based switch in loadMoreData, to the home or game view models. Every result arrives
 * through the LiveData observers in observeViewModel, which replace or extend feedsList and then
 * call setView to notify the adapter. The field lastPostId ties these steps together: null means a
 * fresh load that replaces the list, and otherwise it holds the list size at request time, used
 * both as the paging value and as the insert position. Lifecycle and visibility callbacks stop,
 * release or resume the adapter's player for the visible post.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Post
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

class PostDetailFragment : BaseRecyclerViewFragment() {
    private var type : Int? = null
    private var  channelId : Int? = null
    private var  gameId : Int? = null
    /**
     * Null until a load-more request. After that it holds feedsList.size at request time. For
     * example, with 10 posts and a page of 5 returned, setView inserts range (10, 5).
     */
    private var lastPostId : Int? = null
    private var storiesLoaded = false
    /**
     * Holds the last list instance that was handled. The observers compare by identity (!==), so a
     * LiveData that hands back the same list again, as it does when an observer re-attaches, is
     * not appended a second time.
     */
    private var handledPosts: Any? = null
    private lateinit var channelsViewModel: ChannelViewModel
    var updateHome: UpdateHome? = null
    var updateMyPosts: UpdateMyPosts? = null
    private lateinit var homeViewModel : HomeViewModel
    private lateinit var gameViewModel : GameViewModel
    private var isFirstLoaded = true
    /**
     * The index the story callbacks last scrolled to, starting at 0. setUserVisibleHint uses it
     * instead of the layout position.
     */
    internal var currentItem: Int = 0

    /**
     * findFirstVisibleItemPosition gives NO_POSITION (-1) when nothing is laid out, so the adapter
     * is not called in that case.
     */
    fun resumePlayer(){
        val index = linearLayoutManager.findFirstVisibleItemPosition()
        if (index != RecyclerView.NO_POSITION) {
            feedsListAdapter.resumePlayer(index)
        }
    }

    fun stopPlayer(){
        val index = linearLayoutManager.findFirstVisibleItemPosition()
        if (index != RecyclerView.NO_POSITION) {
            feedsListAdapter.releasePlayer(index)
        }
    }

    companion object {
        /**
         * Only type and channelId are stored. setData starts a load only when the channelId key is
         * present.
         */
        fun newInstance(channelId:Int, type:Int): PostDetailFragment {
            val fragment = PostDetailFragment()
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("channelId", channelId)
            fragment.arguments = args
            return fragment
        }
    }



    override fun getLayoutId(): Int = R.layout.fragment_home_feeds
    /*
    We retrieve the type from the arguments bundle
    * */
    override fun bindViews(view: View) {
        // Bundle.getInt returns 0 for a missing key, so type and gameId become 0, not null, unless
        // arguments itself is null. Type 0 falls to the toast branch of loadMoreData.
        type = arguments?.getInt("type")

        gameId = arguments?.getInt("gameId")
        // ViewModelProviders.of(this) scopes each model to this fragment. All three must be
        // assigned before observeViewModel reads them as lateinit properties.
        channelsViewModel = ViewModelProviders.of(this).get(ChannelViewModel::class.java)
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel::class.java)
        observeViewModel()

    }

    /**
     * Needs channelId set first (the !! throws otherwise). Does nothing when no device data is
     * stored. A null lastPostId asks for the first page.
     */
    private fun loadChannelPosts(showLoader : Boolean){
        val deviceData = userPreferences.deviceData
        if (deviceData != null)
            channelsViewModel.getChannelPosts(lastPostId,channelId!!,deviceData.userID,deviceData.userAuthenticationKey,deviceData.membershipTypeID,deviceData.userDeviceID,showLoader)

    }

    /**
     * Unlike the loadMore callback, this path does not check or clear isLoadingMore before
     * requesting.
     */
    override fun loadMoreItems() {
        lastPostId = feedsList.size
        loadMoreData(false)
    }
    /*
    We start loading initialData here
    * */
    override fun setData() {
        //First disable Pull down to refresh Recycler view
        disableRefreshLayout()
        val adView = requireView().findViewById<AdView>(R.id.avPostDetails)
        // INVISIBLE hides the ad but keeps its layout space.
        adView.visibility = View.INVISIBLE

        // This is the only initial load in this method. Other types load only when loadMoreData
        // runs.
        arguments?.let {
            if (it.containsKey("channelId")){
                channelId = it.getInt("channelId")
                loadChannelPosts(true)
            }
        }



        val rvFeedsList = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // With no item animator, the notifyItemChanged calls made on swipe redraw the item without
        // a change animation.
        rvFeedsList.itemAnimator = null
        rvFeedsList.layoutManager = linearLayoutManager
        rvFeedsList.adapter = feedsListAdapter
        rvFeedsList.addOnItemTouchListener(recyclerTouchListener)
        // The snap helper lets one item settle fully in view, which requestNextStory and
        // requestPrevStory depend on through findFirstCompletelyVisibleItemPosition.
        val snapHelperEnd = PagerSnapHelper()
        snapHelperEnd.attachToRecyclerView(rvFeedsList)

    }

    /**
     * Chooses the view-model call from type. Every branch passes the same four device-data fields
     * and the current lastPostId. A missing device record skips the load with no message.
     */
    private fun loadMoreData(showLoader : Boolean){
        val deviceData = getDeviceData()
        if (deviceData != null){
        when(type){

            1 -> {
                homeViewModel.getExploreFeeds(lastPostId,null, deviceData.userID,deviceData.userAuthenticationKey,deviceData.membershipTypeID,deviceData.userDeviceID,showLoader)
            }
            2->{
                homeViewModel.getLatestPosts(lastPostId,"", deviceData.userID,deviceData.userAuthenticationKey,deviceData.membershipTypeID,deviceData.userDeviceID,showLoader)

            }
            /*
            * Posts of the user of the last loaded post
            * */
            15->{
                // feedsList.last() throws on an empty list, so type 15 can load only after at
                // least one post is present.
                homeViewModel.getUsersPosts(feedsList.last().userID,lastPostId,deviceData.userID,deviceData.userAuthenticationKey,deviceData.membershipTypeID,deviceData.userDeviceID,showLoader,false)

            }
            8->{
                // Types 8 and 23 both load the signed-in user's own posts and differ only in the
                // final boolean, false here and true for 23.
                homeViewModel.getUsersPosts(deviceData.userID,lastPostId,deviceData.userID,deviceData.userAuthenticationKey,deviceData.membershipTypeID,deviceData.userDeviceID,showLoader,false)
            }
            9->{
                // Types 9 and 16 differ in the second argument ("" versus null) and in the boolean
                // (true versus false).
                homeViewModel.getMyFeeds(lastPostId,"",true, deviceData.userID,deviceData.userAuthenticationKey,deviceData.membershipTypeID,deviceData.userDeviceID,showLoader)

            }
            16->{
                homeViewModel.getMyFeeds(lastPostId,null,false, deviceData.userID,deviceData.userAuthenticationKey,deviceData.membershipTypeID,deviceData.userDeviceID,showLoader)
            }
            23->{
                homeViewModel.getUsersPosts(deviceData.userID,lastPostId,deviceData.userID,deviceData.userAuthenticationKey,deviceData.membershipTypeID,deviceData.userDeviceID,showLoader,true)

            }
            17->{
                // Requires a non-null gameId, and the !! throws otherwise.
                gameViewModel.getDetailsGamesList(gameId!!,lastPostId,deviceData.userID,deviceData.userAuthenticationKey,deviceData.membershipTypeID,deviceData.userDeviceID, showLoader )
            }
            /*
            Channel posts
            * */
            18->{
                // The channel branch ignores showLoader and always passes false.
                loadChannelPosts(false)
            }
            else ->{
              showToast("null Post", context)
            }

        }

    }
    }


    override fun getCurrentLayoutManager() = linearLayoutManager

    override fun getRecyclerViewAdapter() = feedsListAdapter


    /*
   Function to disable RefreshLayout
   * */

    override fun pullDownToRefresh() {
        disableRefreshLayout()
    }


    /**
     * Lazy, so it is built on first access, when a context is attached. The instance lives in the
     * fragment and is reused if the view is recreated.
     */
    private val linearLayoutManager by lazy {
        NonScrollLayoutManager(requireContext())
    }


    //Posts shown in the list
    private val feedsList: MutableList<Post> =  mutableListOf()

    /**
     * Property initializers run in declaration order. This block is lazy, so it runs on first use,
     * after the listener properties declared below already hold values. Adapter mode is 1 for type
     * 1 and 15 for every other type.
     */
    private val feedsListAdapter: FeedsListAdapter by lazy {
           FeedsListAdapter(requireContext(),
                feedsList,if (type == 1) 1 else  15,false).apply {
                openFeedsProfile = openUserProfile
                updateMyPosts = updatePosts
                storyMainCallbacks = storyMainCallBacks
                loadMoreInterface = loadMore
            }

    }


    private var loadMore = object : LoadMoreInterface{
        override fun loadMoreItems() {
            // isLoadingMore works as a gate: it is cleared before the request and set back to true
            // in setView when a page arrives. Repeat calls while a request is pending are
            // therefore ignored.
            if (isLoadingMore) {
                isLoadingMore = false
                lastPostId = feedsList.size
                loadMoreData(false)
            }
        }

    }

    private val openUserProfile = object : OpenFeedsProfile{
        override fun openProfile(profileId: Int) {
          arguments?.let {
              when(it.getInt("type")){
                  // Only types 1, 2 and 16 open a profile, and other types ignore the tap. The
                  // player is stopped first, and the profile gets videoPlayCallback so it can
                  // resume playback later.
                  1, 2 , 16 ->{
                      //Stop player
                      val index = linearLayoutManager.findFirstVisibleItemPosition()
                      if (index != RecyclerView.NO_POSITION) {
                          feedsListAdapter.stopPlayer(index)
                      }
                      requireFragmentManager().addSlidingFragmentBackStack(ProfileFragment.newInstance(profileId).apply {
                          videoCallback = videoPlayCallback
                      },"Others Profile",R.id.flContainer)
                  }
              }
          }
        }
    }

    private var videoPlayCallback = object : VideoPlayCallback {
        // Resumes at the first visible position, which may differ from currentItem.
        override fun resumePlay() {
            //start player
            val index = linearLayoutManager.findFirstVisibleItemPosition()
            if (index != RecyclerView.NO_POSITION) {
                feedsListAdapter.resumePlayer(index)
            }
        }
    }

    /*
    Forwards post updates to updateMyPosts
    * */
    private val updatePosts = object : UpdateMyPosts {
        override fun updatePostList(any: Int,any2: Int,post: Post) {
            updateMyPosts?.updatePostList(any,any2,post)
        }
    }

    /**
     * The getter builds a new MyTouchListener on every read. setData reads it once, when attaching
     * it to the list.
     */
    private val recyclerTouchListener get() = run {
        MyTouchListener(requireActivity(),requireView().findViewById(R.id.recyclerView),
            object : MyTouchListener.OnTouchActionListener {
                override fun onLeftSwipe(view: View?,position:Int) {
                    // Moves to the next post unless the last one is shown. initPlayerState runs
                    // first so the current player is paused before the scroll.
                    if (position!=feedsList.size-1) {
                        initPlayerState()
                        storyMainCallBacks.requestNextStory()
                    }
                    else
                        return
                }

                override fun onRightSwipe(view: View?,position:Int) {
                    // Moves back unless the first post is shown.
                    if (position>0){
                        initPlayerState()
                        storyMainCallBacks.requestPrevStory()
                    }
                    else
                        return
                }
            })
    }

    internal fun initPlayerState(){
        // A negative videoPlayerNumber means no story player is active, so only a recorded player
        // is paused before the number is reset.
        if (feedsListAdapter.videoPlayerNumber >= 0){
            feedsListAdapter.storiesAdapter.pausePlayer(feedsListAdapter.videoPlayerNumber)
        }
        feedsListAdapter.resetVideoPlayerNo()
        val globalHolder = feedsListAdapter.globalHolder
        // When the adapter holds a globalHolder, its story view is skipped, stories item 0 is
        // refreshed, and its touch and forward/back controls are turned off.
        globalHolder?.apply {
            mStoriesView.skip()
            feedsListAdapter.storiesAdapter.notifyItemChanged(0)
            llTouch.isEnabled = false
            ivForwardStory.isEnabled = false
            ivBackwardStory.isEnabled = false
        }
    }



        /**
         * Shared by the adapter and by the touch listener. The methods read the live layout
         * position, not currentItem.
         */
        internal var storyMainCallBacks = object :StoryMainCallbacks {
        override fun requestNextStory() {
            // Example: post 3 of 5 fully visible gives index 4, which is below 5, so it scrolls.
            // On the last post the index equals the size, so nothing happens. NO_POSITION (-1)
            // becomes 0.
            var index = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
            index++
            if (index < feedsList.size) {
                currentItem = index
                linearLayoutManager.scrollToPosition(index)
                feedsListAdapter.notifyItemChanged(index)
                feedsListAdapter.resetVideoPlayerNo()
            }
        }

        override fun requestPrevStory() {
            var index = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
            // On post 0 the index becomes -1 and is rejected. NO_POSITION becomes -2 and is
            // rejected too.
            index--
            if (index >= 0 && !feedsList.isEmpty()) {
                currentItem = index
                linearLayoutManager.scrollToPosition(index)
                feedsListAdapter.notifyItemChanged(index)
                feedsListAdapter.resetVideoPlayerNo()
            }
        }

        override fun getVisibleItem(): Int {
            return currentItem
        }


    }

    private fun observeViewModel(){
        // Only the channel model's loading state switches the refresh indicator on and off.
        channelsViewModel.isLoading.observe(viewLifecycleOwner,
            Observer {
                it?.let { isLoading->
                    if (isLoading)  enableRefreshLayout() else  disableRefreshLayout()
                }
            }
        )
        // The home and game view models' pages, which the other types load, are shown alike.
        listOf(channelsViewModel.channelPosts, homeViewModel.latestPosts, homeViewModel.usersPosts, homeViewModel.myFeedsList,
            homeViewModel.exploreList, gameViewModel.gameDetailsList).forEach { pages -> pages.observe(viewLifecycleOwner,
            Observer {
                it?.takeIf { p -> p !== handledPosts }?.let { posts->
                    handledPosts = posts
                    if (posts.isEmpty()){
                        // A fresh load with no posts drops the old ones as well.
                        if (lastPostId == null)
                            feedsList.clear()
                        if (feedsList.isEmpty())
                            setView()
                    }
                    else {
                        // A fresh load (lastPostId null) replaces the list, and any other load
                        // appends.
                        if (lastPostId == null){
                            feedsList.clear()
                        }
                        feedsList.addAll(posts)
                        setView()
                    }
                }
            }
        ) }

    }

    /**
     * Shows the empty-state text when no posts remain. Then it either redraws everything on a
     * fresh load or notifies only the appended range, from lastPostId to the end.
     */
    private fun setView(){
        if (feedsList.isEmpty()){
            showNoDataTextView(R.string.no_post_available)
        }else{
            hideNoDataTextView()
        }

        if (lastPostId == null)
            feedsListAdapter.notifyDataSetChanged()
        else
            feedsListAdapter.notifyItemRangeInserted(lastPostId!!, feedsList.size - lastPostId!!)
        // Reopens the load-more gate once a page has been applied.
        isLoadingMore = true
    }

    override fun onResume() {
        super.onResume()
        // Resumes only when the host is HomeActivity on pager item 1 with at most one back-stack
        // entry. When more entries are stacked, it does not resume.
        if (requireActivity() is HomeActivity)
            if ((requireActivity() as HomeActivity).pagerItem == 1) {
                val fragmentManager = requireActivity().supportFragmentManager
                if (fragmentManager.backStackEntryCount <= 1) {
                    // The first resume is skipped.
                    if (storiesLoaded && linearLayoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION){
                        feedsListAdapter.resumePlayer(linearLayoutManager.findFirstVisibleItemPosition())
                    }
                    storiesLoaded = true
                }
            }
    }

    override fun onDestroyView() {
        // The player is released before super, which takes the layout manager off the list.
        val index = linearLayoutManager.findFirstVisibleItemPosition()
        if (index != RecyclerView.NO_POSITION) {
            feedsListAdapter.releasePlayer(index)
        }
        super.onDestroyView()
    }

    override fun onStop() {
        // Pausing calls stopPlayer and stopping calls releasePlayer, both on the first visible
        // post.
        super.onStop()
        val index = linearLayoutManager.findFirstVisibleItemPosition()
        if (index != RecyclerView.NO_POSITION) {
            feedsListAdapter.releasePlayer(index)
        }
    }

    override fun onPause() {
        super.onPause()
        val index = linearLayoutManager.findFirstVisibleItemPosition()
        if (index != RecyclerView.NO_POSITION) {
            feedsListAdapter.stopPlayer(index)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // May be called before the fragment is attached, hence the activity check. The activity's
        // badge is hidden on every call.
        if (activity != null) {
            val view = requireActivity().findViewById<ImageView>(R.id.ivBadge)
            view.visibility = View.GONE

            if (isVisibleToUser) {
                // The first visible hint is skipped. Later ones resume and rebind currentItem, and
                // a hidden hint stops its player.
                if (isFirstLoaded) {
                    isFirstLoaded = false
                } else {
                    feedsListAdapter.resumePlayer(currentItem)
                    feedsListAdapter.notifyItemChanged(currentItem)
                }
            } else {
                feedsListAdapter.stopPlayer(currentItem)
            }

        }
    }
    /*
    Reloads the channel posts from the start when not already loading
    * */
    fun scrollToTop(){
        // Runs only when isLoading holds false. Null, meaning never set, also skips. Resetting
        // lastPostId makes the next result replace the list and call notifyDataSetChanged.
        if (channelsViewModel.isLoading.value == false) {
            val index = linearLayoutManager.findFirstVisibleItemPosition()
            if (index != RecyclerView.NO_POSITION) {
                feedsListAdapter.releasePlayer(index)
            }
            lastPostId = null
            loadChannelPosts(true)

        }
    }
}
