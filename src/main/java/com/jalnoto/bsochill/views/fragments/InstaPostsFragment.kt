/*
 * Shows a grid of channel posts under a horizontal row of channels, with a search bar that opens a
 * search screen. Becoming visible, pull-to-refresh and load-more each send a request through the
 * view models, with posts fetched five at a time. Results come back as LiveData, and the observers
 * fill the two backing lists and then notify the adapters. lastPostId is state shared by the
 * request and the observer: null means a fresh load that replaces the list, and a number means the
 * new page is appended from that index.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.Channel
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.addFadingFragmentBackStack
import com.jalnoto.bsochill.viewModels.ChannelViewModel
import com.jalnoto.bsochill.viewModels.ExploreViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.InstaChannelAdapter
import com.jalnoto.bsochill.views.adapters.InstaGridAdapter

class InstaPostsFragment : BaseRecyclerViewFragment() {

    // region Data Members
    private var isFromChatSearch: Boolean = false

    private lateinit var exploreViewModel: ExploreViewModel
    private lateinit var channelsViewModel: ChannelViewModel

    /**
     * Null for a fresh load; otherwise the post count before a load-more, used both as the request
     * offset and as the insertion start.
     */
    private var lastPostId: Int? = null
    /**
     * Null means the channel list is replaced and fully redrawn; otherwise it is the index from
     * which changed rows are notified.
     */
    private var lastChannelId: Int? = null
    /**
     * The last page list handled, compared by reference so the same object is not appended twice.
     */
    private var handledPosts: Any? = null

    private val latestList = arrayListOf<Post>()
    private val channelList = arrayListOf<Channel>()

    /**
     * Lazy so that requireContext is only called once the fragment is attached.
     */
    private val mGridAdapter by lazy {
        InstaGridAdapter(requireContext(), latestList, 2, null)
    }
    private val mInstaChannelAdapter by lazy {
        InstaChannelAdapter(requireContext(), channelList)
    }

    companion object {

        private const val IS_FROM_CHAT_SEARCH = "isFromChatSearch"
        /**
         * The flag travels in the arguments Bundle so it survives the fragment being recreated.
         */
        fun newInstance(isFromChatSearch: Boolean) = InstaPostsFragment().apply {
            arguments = Bundle().apply {
                putBoolean(IS_FROM_CHAT_SEARCH, isFromChatSearch)
            }
        }
    }

    /**
     * With 5 posts shown, lastPostId becomes 5, and the next page is both requested and inserted
     * from index 5.
     */
    override fun loadMoreItems() {
        lastPostId = latestList.size
        loadLatestData(false)
    }

    // endregion

    // region BaseFragment Members

    override fun getLayoutId(): Int = R.layout.fragment_posts_insta

    override fun bindViews(view: View) {
        // Scoped to this fragment, so the view models outlive view rebuilds but not the fragment.
        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)
        channelsViewModel = ViewModelProviders.of(this).get(ChannelViewModel::class.java)
        observeViewModel()

        // Opens the people search inside flContainer with a fading back-stack transition.
        this.view!!.findViewById<TextView>(R.id.tvSearch).setOnClickListener {

            requireFragmentManager().addFadingFragmentBackStack(
                SearchFragment.newInstance(false),
                getString(R.string.search_people),
                R.id.flContainer
            )
        }

    }

    override fun setData() {
        view!!.findViewById<RecyclerView>(R.id.recyclerViewTop).run {
            adapter = mInstaChannelAdapter
        }
    }

    override fun getRecyclerViewAdapter() = mGridAdapter

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun pullDownToRefresh() {
        // Resetting to null makes the observer clear the list before adding the new first page.
        lastPostId = null
        loadLatestData(true)
    }

    // endregion

    // region Helper Methods

    private fun loadChannels(showLoader: Boolean) {
        // Without device data, no request is made and the list stays as it is.
        getDeviceData()?.let { deviceData ->
            channelsViewModel.getChannelList(
                lastChannelId,
                deviceData.userID,
                deviceData.userAuthenticationKey,
                deviceData.membershipTypeID,
                deviceData.userDeviceID,
                showLoader
            )
        }
    }

    private fun loadLatestData(showLoader: Boolean) {
        getDeviceData()?.let { deviceData ->
            exploreViewModel.getChannelPosts(
                lastPostId,
                5,
                deviceData.userID,
                deviceData.userAuthenticationKey,
                deviceData.membershipTypeID,
                deviceData.userDeviceID,
                showLoader
            )
        }
    }

    private fun observeViewModel() {
        channelsViewModel.channels.observe(viewLifecycleOwner, Observer { channels ->
            channels?.let {
                // Bound to the view lifecycle, so updates stop when the view is destroyed.
                if (lastChannelId == null)
                    channelList.clear()

                // Two fixed entries, with ids 100 and 101, always come before the server's
                // channels.
                channelList.add(Channel("Gaming", "", 100, "", ""))
                channelList.add(Channel("Leaderboard", "", 101, "", ""))
                channelList.addAll(it)

                setChannelView()
            }
        })

        // Drives the swipe-refresh spinner from the post loading state.
        exploreViewModel.isLoading.observe(this, Observer {
            it?.let {
                if (it)
                    showSwipeRefreshLayout()
                else
                    hideSwipeRefreshLayout()
            }
        })
        exploreViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
            }
        })
        exploreViewModel.channelPosts.observe(viewLifecycleOwner, Observer {
            // A page already handled, which LiveData hands again to the observer of a rebuilt
            // view, is skipped.
            it?.takeIf { p -> p !== handledPosts }?.let {
                handledPosts = it
                // An empty page clears the list on a fresh load, otherwise leaves it as it is, and
                // still updates the empty-state text and loading flag.
                if (it.isEmpty()) {
                    if (lastPostId == null)
                        latestList.clear()
                    setView()
                } else {
                    if (lastPostId == null)
                        latestList.clear()

                    latestList.addAll(it)
                    setView()
                }
            }
        })
    }

    private fun setChannelView() {
        // The empty text is hidden only when posts also exist, so an empty post grid keeps its
        // message.
        if (channelList.isEmpty())
            showNoDataTextView(getString(R.string.no_channels_available))
        else if (latestList.isNotEmpty())
            hideNoDataTextView()

        if (lastChannelId == null)
            mInstaChannelAdapter.notifyDataSetChanged()
        else
            mInstaChannelAdapter.notifyItemRangeChanged(lastChannelId!!, channelList.size)
    }

    private fun setView() {
        if (latestList.isEmpty())
            showNoDataTextView(R.string.no_post_available)
        else
            hideNoDataTextView()

        if (lastPostId == null)
            // Going from 5 to 10 posts with lastPostId 5 calls notifyItemRangeInserted(5, 5).
            mGridAdapter.notifyDataSetChanged()
        else
            mGridAdapter.notifyItemRangeInserted(lastPostId!!, latestList.size - lastPostId!!)

        // Set after every page, even an empty one.
        isLoadingMore = true
    }

    /**
     * Data loads afresh from the first page each time the page becomes visible, after stopping
     * playback; the host must be a HomeActivity or the cast throws.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A local copy is null-checked once before the cast.
        val activity = activity
        if (activity != null && isVisibleToUser) {
            (activity as HomeActivity).stopAllPlayers()
            loadChannels(true)
            pullDownToRefresh()
        }
    }

    fun scrollToTop() {
        // The safe call means a missing list does nothing, but a null fragment view still throws.
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }

    // endregion
}
