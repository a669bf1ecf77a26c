/*
 * Lists the posts of one channel in a grid, loaded page by page through ExploreViewModel. setData
 * reads the channel id and name from the arguments and asks for the first page. loadMoreItems and
 * pullDownToRefresh set lastPostId before asking again. Observers on the view model show or hide
 * the loader, pass errors on, and add each page to latestList. The grid adapter shares latestList,
 * and lastPostId tells setView whether to redraw every row or only the new ones. exploreViewModel
 * is lateinit and is set in bindViews, so loadLatestData must not run before bindViews.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.Channel
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.viewModels.ChannelViewModel
import com.jalnoto.bsochill.viewModels.ExploreViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.InstaChannelAdapter
import com.jalnoto.bsochill.views.adapters.InstaGridAdapter

class InstaChannelPostsFragment : BaseRecyclerViewFragment() {

    private var channelsViewModel: ChannelViewModel? = null
    private lateinit var exploreViewModel: ExploreViewModel
    private val latestList = ArrayList<Post>()
    private val channelList = ArrayList<Channel>()

    /**
     * Offset of the next page. Null means a first load or a refresh; otherwise it holds the number
     * of posts already loaded, which is also the position where the new rows start.
     */
    private var lastPostId: Int? = null
    private var lastChannelId: Int? = null

    private var channelId: Int? = null
    private var channelName: String? = null
    private var isFromChatSearch: Boolean = false

    /**
     * Created on first use and holds the same latestList instance, so the observer only changes
     * the list and then notifies the adapter.
     */
    private val mGridAdapter: InstaGridAdapter by lazy {
        InstaGridAdapter(requireContext(), latestList, 18, arguments?.getInt("channelId"))
    }
    private val mInstaChannelAdapter: InstaChannelAdapter by lazy {
        InstaChannelAdapter(requireContext(), channelList)
    }

    companion object {
        fun newInstance(channelId: Int, channelName: String): InstaChannelPostsFragment {
            val instaChannelPostsFragment = InstaChannelPostsFragment()
            val bundle = Bundle()
            bundle.putInt("channelId", channelId)
            bundle.putString("channelName", channelName)
            instaChannelPostsFragment.arguments = bundle
            return instaChannelPostsFragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_channel_posts_insta

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return mGridAdapter
    }

    override fun bindViews(view: View) {

        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)

        observeViewModel()
    }

    override fun loadMoreItems() {
        // The number of posts already held becomes the offset. For example, 20 posts held gives
        // lastPostId 20, and the next page is inserted from position 20.
        lastPostId = latestList.size
        loadLatestData(showLoader = false)
    }

    override fun pullDownToRefresh() {
        // Null makes the observer clear the list and makes setView redraw all rows.
        lastPostId = null
        loadLatestData(showLoader = true)
    }

    override fun setData() {
        arguments?.let {
            // Without channelId nothing is loaded, but the toolbar is still set up.
            if (it.containsKey("channelId")) {
                channelId = it.getInt("channelId")
                channelName = it.getString("channelName")
                loadLatestData(showLoader = true)
            }
        }
        setToolbar()
    }

    private fun setToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        requireView().findViewById<TextView>(R.id.tvTbTitle).text = channelName
        requireView().findViewById<ImageView>(R.id.ivTbSend).visibility = View.GONE
    }

    private fun loadLatestData(showLoader: Boolean) {

        val deviceData = getDeviceData()

        // No request is made when device data is missing, so the list and the loader stay as they
        // are.
        if(deviceData != null) {
            // setData assigns channelId just before its first load, so the !! holds for loads that
            // start from there.
            exploreViewModel.getChannelPosts(lastPostId,
                    channelId!!,
                    deviceData.userID,
                    deviceData.userAuthenticationKey,
                    deviceData.membershipTypeID,
                    deviceData.userDeviceID, showLoader)
        }


    }

    private fun observeViewModel() {

        // The loading flag drives the swipe-refresh spinner, and null values are ignored.
        exploreViewModel.isLoading.observe(this, Observer {
            it?.let {
                when (it) {
                    true -> {
                        showSwipeRefreshLayout()
                    }
                    false -> {
                        hideSwipeRefreshLayout()
                    }
                }
            }
        })

        exploreViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
            }
        })

        exploreViewModel.channelPosts.observe(this, Observer {
            it?.let {
                // An empty first page or refresh empties the list; an empty page still refreshes
                // the view, so the empty text appears when nothing is listed.
                if(it.isEmpty()) {
                    if(lastPostId == null) {
                        latestList.clear()
                    }
                    setView()
                } else {
                    // A refresh or first page replaces the list, while a later page is appended
                    // after the posts already held.
                    if(lastPostId == null) {
                        latestList.clear()
                    }
                    latestList.addAll(it)
                    setView()
                }
            }
        })

    }

    private fun setView() {

        if (latestList.isEmpty()) {
            showNoDataTextView(R.string.no_post_available)
        } else {
            hideNoDataTextView()
        }
        // Only a null offset redraws everything, because the old rows may have been cleared.
        if(lastPostId == null) {
            mGridAdapter.notifyDataSetChanged()
        } else {
            // Notifies only the appended rows. With 20 posts before and 15 new ones, the start is
            // 20 and the count is 15, so rows 20 to 34 are inserted. An empty page gives a count
            // of 0.
            mGridAdapter.notifyItemRangeInserted(lastPostId!!, latestList.size - lastPostId!!)
        }

        isLoadingMore = true

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Players are stopped only when the fragment becomes visible while attached. The cast
        // throws if the host is not a HomeActivity.
        if (activity != null && isVisibleToUser) {
            val activity = activity as HomeActivity
            activity.stopAllPlayers()
        }
    }

    fun scrollToTop() {
        // Scrolls smoothly back to the first post.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }

}
