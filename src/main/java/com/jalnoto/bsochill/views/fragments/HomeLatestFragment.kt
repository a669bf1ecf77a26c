/*
 * Shows the latest channel posts in a two-column staggered grid under a toolbar titled with the
 * discover string. It pages through ChannelViewModel.getChannelPosts. lastPostId follows the same
 * rule as the hashtag list: null replaces the list on the first load or on refresh, and the
 * current size appends the next page. Loading and error LiveData drive the refresh indicator and
 * handleError, and channelPosts feeds latestList, which setView then pushes to the adapter.
 * channelsViewModel is created in bindViews and must exist before setData loads anything.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.viewModels.ChannelViewModel
import com.jalnoto.bsochill.views.adapters.LatestGridAdapter

class HomeLatestFragment : BaseRecyclerViewFragment() {

    private lateinit var channelsViewModel: ChannelViewModel
    private val latestList = arrayListOf<Post>()
    private var lastPostId: Int? = null

    override fun bindViews(view: View) {
        channelsViewModel = ViewModelProviders.of(this).get(ChannelViewModel::class.java)
        observeViewModel()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_latest_section
    }

    override fun loadMoreItems() {
        // The number of posts already held is sent as the offset and later used as the start of
        // the inserted range.
        lastPostId = latestList.size
        loadLatestData(showLoader = false)
    }

    override fun setData() {
        setToolBar()
        loadLatestData(showLoader = true)
    }

    private fun loadLatestData(showLoader: Boolean) {
        getDeviceData()?.let {
            // The second argument is passed as 0 on every request from this screen.
            channelsViewModel.getChannelPosts(lastPostId, 0,
                    it.userID, it.userAuthenticationKey, it.membershipTypeID
                    , it.userDeviceID, showLoader)
        }
    }

    private val mGridAdapter by lazy {
        // Created lazily around latestList, which the observer fills in place.
        LatestGridAdapter(requireContext(), latestList, 2, null)
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return mGridAdapter
    }


    override fun pullDownToRefresh() {
        // Clearing the offset makes the next emitted page replace latestList rather than extend
        // it.
        lastPostId = null
        loadLatestData(showLoader = true)
    }


    private fun observeViewModel() {
        channelsViewModel.isLoading.observe(this, Observer { isLoading ->
            isLoading?.let {
                if (it) {
                    showSwipeRefreshLayout()
                } else {
                    hideSwipeRefreshLayout()
                }
            }
        })

        channelsViewModel.checkResponse.observe(this, Observer { errorResponse ->
            errorResponse?.let {
                handleError(it)
            }
        })

        channelsViewModel.channelPosts.observe(this, Observer { postList ->
            postList?.let {
                if (it.isEmpty()) {
                    // A refresh or first load with no posts drops the old ones as well.
                    if (lastPostId == null) {
                        latestList.clear()
                    }
                    // After an empty later page, setView is skipped while posts remain, so the
                    // adapter is not notified and isLoadingMore is left unchanged.
                    if (latestList.isEmpty()) {
                        setView()
                    }
                } else {

                    if (lastPostId == null) {
                        latestList.clear()
                    }

                    latestList.addAll(it)
                    setView()
                }
            }
        })
    }


    private fun setToolBar() {

        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            // The navigation icon pops the back stack immediately.
            setNavigationOnClickListener {
                fragmentManager?.popBackStackImmediate()
            }
        }

        requireView().findViewById<TextView>(R.id.tvTbTitle).apply {
            text = getString(R.string.discover)
        }

        requireView().findViewById<ImageView>(R.id.ivTbSend).apply {
            // The send icon is hidden on this screen.
            visibility = View.GONE
        }

    }

    private fun setView() {
        if (latestList.isEmpty()) {
            showNoDataTextView(getString(R.string.no_post_available))
        } else {
            hideNoDataTextView()
        }

        if (null == lastPostId) {
            mGridAdapter.notifyDataSetChanged()
        } else {
            // Example: with 40 posts before a load that adds 8, this notifies 8 items inserted at
            // position 40.
            mGridAdapter.notifyItemRangeInserted(lastPostId!!, latestList.size - lastPostId!!)
        }
        isLoadingMore = true
    }

    fun scrollToTop() {
        // The safe call only guards a null result, and requireView itself throws if the view is
        // gone.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }
}
