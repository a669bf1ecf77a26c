/*
 * Shows channels one at a time in a RecyclerView and pages between them on swipes, pausing the
 * current item's player before each move. Channels come from ChannelViewModel: loadChannels asks
 * for a page starting at lastChannelId, and the channels observer appends the page to channelList,
 * which the adapter shares. setView then notifies the adapter and sets isLoadingMore, which the
 * adapter's end-of-list callback needs before it requests the next page. bindViews must create the
 * view model before any navigation, loading or observer code reads channelsViewModel. Lifecycle
 * and visibility hooks stop, release or resume the player at currentItem or the first visible
 * position.
 */
package com.jalnoto.bsochill.views.fragments

import android.animation.AnimatorSet
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.gamingModule.GamingChannelsFragment
import com.jalnoto.bsochill.models.appModels.Channel
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.utils.addFadingFragmentBackStack
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.viewModels.ChannelViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.ChannelsListAdapter
import com.jalnoto.bsochill.views.customViews.storyView.MyTouchListener
import com.jalnoto.bsochill.views.customViews.storyView.NonScrollLayoutManager
import com.jalnoto.bsochill.views.viewInterfaces.ChannelNavListener
import com.jalnoto.bsochill.views.viewInterfaces.LoadMoreInterface
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback

import java.net.UnknownHostException

class HomeChannelsFragment : BaseRecyclerViewFragment() {

    private var isFromChatSearch: Boolean = false
    /**
     * Index of the channel whose player is paused, resumed or stopped; set by requestNextStory and
     * requestPrevStory, and reset to 0 by scrollToTop.
     */
    private var currentItem: Int = 0
    private lateinit var set: AnimatorSet
    /**
     * Lazy, so requireContext runs on first use, once the fragment is attached.
     */
    private val linearLayoutManager: NonScrollLayoutManager by lazy { NonScrollLayoutManager(requireContext()) }
    private lateinit var channelsViewModel: ChannelViewModel
    private val channelList: MutableList<Channel> = mutableListOf()
    /**
     * The adapter holds channelList itself, so pages appended in the observer show up through the
     * notify calls in setView.
     */
    private val channelAdapter: ChannelsListAdapter by lazy {
        ChannelsListAdapter(requireContext(), channelList).apply {
            channelNavListener = channelNavValue
            // Pages in the next channels once the adapter reaches the end of the list
            loadMoreInterface = object : LoadMoreInterface {
                override fun loadMoreItems() {
                    // isLoadingMore is a gate: clearing it here means repeated end-of-list
                    // callbacks request a single page, and setView sets it again once that page
                    // arrives.
                    if (this@HomeChannelsFragment.isLoadingMore) {
                        this@HomeChannelsFragment.isLoadingMore = false
                        // With 10 channels loaded this becomes 10, which is both the request
                        // offset and the start index for notifyItemRangeInserted.
                        this@HomeChannelsFragment.lastChannelId = this@HomeChannelsFragment.channelList.size
                        this@HomeChannelsFragment.loadChannels(false)
                    }
                }
            }
        }
    }
    private var storiesLoaded: Boolean = false
    /**
     * Null makes the next delivered page replace the list, as on first load or after scrollToTop;
     * a number makes it append at that index.
     */
    private var lastChannelId: Int? = null
    private var handledChannels: Any? = null
    /**
     * The first time the page becomes visible it loads with the loader shown; after that, becoming
     * visible only resumes playback.
     */
    private var isFirstLoaded: Boolean = true

    /**
     * Given to the search and gaming fragments, so they can resume playback of currentItem.
     */
    private val videoPlayCallback = object : VideoPlayCallback {
        override fun resumePlay() {
            channelAdapter.resumePlayer(currentItem)
        }
    }


    private fun initPlayerState() {
        channelAdapter.pausePlayer(currentItem)
    }

    internal val channelNavValue = object : ChannelNavListener {
        override fun moveToNextChannel(position: Int) {
            // Comparing with false means a null value, before any loading state is posted, also
            // blocks navigation.
            if (channelsViewModel.isLoading.value == false) {
                // With 5 channels, positions 0 to 3 may move forward; position 4 is the last.
                if (position != channelList.size - 1) {
                    initPlayerState()
                    requestNextStory()
                }
            }
        }

        override fun moveToPreviousChannel(position: Int) {
            if (channelsViewModel.isLoading.value == false) {
                if (position > 0) {
                    initPlayerState()
                    requestPrevStory()
                }
            }
        }
    }

    fun requestNextStory() {
        // Takes the next index from the fully visible item, not from currentItem: if item 3 is
        // shown, 4 is used, and with only 4 channels 4 is rejected and nothing moves.
        val nextIndex = linearLayoutManager.findFirstCompletelyVisibleItemPosition() + 1
        if (nextIndex < channelList.size) {
            currentItem = nextIndex
            linearLayoutManager.scrollToPosition(currentItem)
            // Rebinds the item at the new position so the adapter can bind that channel again.
            channelAdapter.notifyItemChanged(currentItem)
        }
    }

    fun requestPrevStory() {
        // From item 0 this gives -1, which is rejected, so the first channel stays.
        val nextIndex = linearLayoutManager.findFirstCompletelyVisibleItemPosition() - 1
        if (nextIndex >= 0) {
            currentItem = nextIndex
            linearLayoutManager.scrollToPosition(currentItem)
            channelAdapter.notifyItemChanged(currentItem)
        }
    }

    /**
     * Built anew on each read, for the current view's RecyclerView, which exists only once setData
     * runs.
     */
    private val recyclerTouchListener: MyTouchListener get() = run {
        MyTouchListener(requireContext(), view!!.findViewById(R.id.recyclerView), object : MyTouchListener.OnTouchActionListener {
            override fun onRightSwipe(view: View, position: Int) {
                if (channelsViewModel.isLoading.value == false) {
                    if (position > 0) {
                        initPlayerState()
                        requestPrevStory()
                    }
                }
            }

            override fun onLeftSwipe(view: View, position: Int) {
                if (channelsViewModel.isLoading.value == false) {
                    if (position != channelList.size - 1) {
                        initPlayerState()
                        requestNextStory()
                    }
                }
            }
        })
    }

    /**
     * Must run after the view exists, since every step looks up views with view!!.
     */
    override fun setData() {
        setToolbar()
        disableRefreshLayout()
        with(view!!.findViewById<RecyclerView>(R.id.recyclerView)) {
            // With no item animator, notifyItemChanged rebinds the item without a change
            // animation.
            itemAnimator = null
            layoutManager = linearLayoutManager
            adapter = channelAdapter
            addOnItemTouchListener(recyclerTouchListener)
        }

        // The snap helper settles the list with one item fully in view, which the
        // first-completely-visible lookups in requestNextStory and requestPrevStory depend on.
        PagerSnapHelper().attachToRecyclerView(view!!.findViewById(R.id.recyclerView))
    }

    private fun setToolbar() {
        view!!.findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            // Stops playback before the search screen covers the list; videoPlayCallback lets it
            // be resumed later.
            channelAdapter.stopPlayer(currentItem)
            val searchFragment = SearchFragment.newInstance(isFromChatSearch)
            searchFragment.videoCallback = videoPlayCallback
            requireFragmentManager().addFadingFragmentBackStack(searchFragment, getString(R.string.search), R.id.flContainer)
        }
        view!!.findViewById<ImageView>(R.id.ivGamming).setOnClickListener {
            channelAdapter.stopPlayer(currentItem)
            val gamingFragment = GamingChannelsFragment()
            gamingFragment.videoCallback = videoPlayCallback
            requireFragmentManager().addSlidingFragmentBackStack(gamingFragment, "games", R.id.flContainer)
        }

    }

    /**
     * Does nothing when getDeviceData gives null; otherwise the result comes back through the
     * channels LiveData, not a return value.
     */
    internal fun loadChannels(showLoader: Boolean) {
        getDeviceData()?.let {
            channelsViewModel.getChannelList(lastChannelId, it.userID, it.userAuthenticationKey,
                    it.membershipTypeID, it.userDeviceID, showLoader)
        }
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager {
        return linearLayoutManager
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>? {
        return channelAdapter
    }

    /**
     * Refresh is kept disabled, so a pull only hides the indicator again.
     */
    override fun pullDownToRefresh() {
        disableRefreshLayout()
    }

    override fun bindViews(view: View) {
        // Scoped to the fragment, so the view model outlives a rebuilt view, while the observers
        // on viewLifecycleOwner go with the view.
        channelsViewModel = ViewModelProviders.of(this).get(ChannelViewModel::class.java)
        observeViewModel()
    }


    private fun observeViewModel() {
        channelsViewModel.isLoading.observe(viewLifecycleOwner, Observer<Boolean> {
            it?.let {
                // The refresh layout serves as the loading indicator; a null value is ignored.
                if (it) enableRefreshLayout()
                else
                    disableRefreshLayout()
            }
        })
        channelsViewModel.channels.observe(viewLifecycleOwner, Observer<List<Channel>> {
            // A page already handled, which LiveData hands again to the observer of a rebuilt
            // view, is skipped.
            it?.takeIf { c -> c !== handledChannels }?.let {
                handledChannels = it
                // A reset (lastChannelId null) drops the old channels before adding the new page.
                if (lastChannelId == null) channelList.clear()
                channelList.addAll(it)
                setView()
            }
        })

        channelsViewModel.checkResponse.observe(this, Observer<PojoCheckResponse> {
            it?.let {
                // Errors replace the list only when nothing is loaded: status 1 shows a network or
                // other failure text, status 3 shows the server text, and errorId 6002 opens
                // HomeActivity's update-required screen instead.
                if (channelList.isEmpty()) {
                    when (it.status) {
                        1 -> {
                            showNoDataTextView(if (it.throwable is UnknownHostException) R.string.network_failure
                            else R.string.retrofit_failure)
                        }
                        3 -> {
                            if (it.errorId == 6002) {
                                (requireActivity() as HomeActivity).openUpdateRequired()
                            } else {
                                showNoDataTextView(it.errorString!!)
                            }
                        }
                    }
                } else {
                    // With channels already shown, the error goes to the base class's handleError
                    // and the list stays.
                    handleError(it)
                }
            }
        })
    }

    private fun setView() {
        if (channelList.isEmpty()) {
            showNoDataTextView(getString(R.string.no_channels_available))
        } else hideNoDataTextView()

        // E.g. lastChannelId 10 and 15 channels give notifyItemRangeInserted(10, 5); a reset
        // redraws everything.
        if (lastChannelId == null)
            channelAdapter.notifyDataSetChanged()
        else
            channelAdapter.notifyItemRangeInserted(lastChannelId!!, channelList.size - lastChannelId!!)
        // Reopens the load-more gate for the adapter's next end-of-list callback.
        isLoadingMore = true
    }

    override fun onStop() {
        super.onStop()
        // -1 means no item is laid out, so there is no player to release.
        if (linearLayoutManager.findFirstVisibleItemPosition() >= 0)
        channelAdapter.releasePlayer(linearLayoutManager.findFirstVisibleItemPosition())
    }

    override fun onPause() {
        super.onPause()
        if (linearLayoutManager.findFirstVisibleItemPosition() >= 0)
            channelAdapter.stopPlayer(linearLayoutManager.findFirstVisibleItemPosition())
    }

    override fun onResume() {
        super.onResume()
        if (requireActivity() is HomeActivity) {
            // Resumes only when HomeActivity's pagerItem is 1 and at most one back stack entry
            // exists; storiesLoaded makes the first such resume skip playback and later ones
            // resume it.
            if ((requireActivity() as HomeActivity).pagerItem == 1 && requireActivity().supportFragmentManager.backStackEntryCount <= 1) {
                if (storiesLoaded && linearLayoutManager.findFirstVisibleItemPosition() >= 0)
                    channelAdapter.resumePlayer(linearLayoutManager.findFirstVisibleItemPosition())
                storiesLoaded = true
            }
        }
    }

    override fun onDestroyView() {
        // The position is read before super.onDestroyView while the layout still holds its items.
        val itemPosition = linearLayoutManager.findFirstVisibleItemPosition()
        if (itemPosition != -1) channelAdapter.releasePlayer(itemPosition)
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the fragment is attached, so nothing runs without an
        // activity.
        if (activity != null) {
            if (isVisibleToUser) {
                if (isFirstLoaded) {
                    loadChannels(true)
                    isFirstLoaded = false
                } else {
                    channelAdapter.resumePlayer(currentItem)
                    channelAdapter.notifyItemChanged(currentItem)
                }
            } else channelAdapter.stopPlayer(currentItem)
        }
    }

    /**
     * Ignored while loading; otherwise releases the playing item and clears lastChannelId so the
     * next page replaces the list from the top.
     */
    fun scrollToTop() {
        if (channelsViewModel.isLoading.value == false) {
            val playPosition = linearLayoutManager.findFirstVisibleItemPosition()
            if (playPosition != -1) channelAdapter.releasePlayer(playPosition)
            lastChannelId = null
            currentItem = 0
            linearLayoutManager.scrollToPosition(currentItem)
            loadChannels(true)
        }
    }

    /**
     * Left empty: paging runs through the adapter's LoadMoreInterface set up with channelAdapter.
     */
    override fun loadMoreItems() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_channel_home
    }

}
