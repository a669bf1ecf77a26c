/*
 * Shows the posts for one hashtag in a two-column staggered grid, fetched a page at a time through
 * HomeViewModel. The fragment is created with either a HashTags object or a plain tag string, and
 * when both are present the HashTags object wins for the title and the request. Data flows from
 * setData or a refresh or scroll into loadData, then to getHashTagPosts, back through the
 * hashTagList LiveData into postList, and finally to setView, which notifies the adapter.
 * lastPostId is shared state: null means replace the list, and a number means append from that
 * position. homeViewModel is created in bindViews, so bindViews must run before any load.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.HashTags
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.viewModels.HomeViewModel
import com.jalnoto.bsochill.views.adapters.ExploreDetailsListAdapter

class HashTagPostListFragment : BaseRecyclerViewFragment() {
    private lateinit var homeViewModel: HomeViewModel
    private var lastPostId: Int? = null
    private val postList = arrayListOf<Post>()
    private var tagString: String? = ""
    private var hashTag: HashTags? = null

    companion object {
        /**
         * Stores the tag string under "tag", so bindViews reads it into tagString and the title
         * and request fall back to the tag-string path.
         */
        fun newInstance(tag: String): HashTagPostListFragment {
            val bundle = Bundle()
            bundle.putString("tag", tag)
            val hashTagPostListFragment = HashTagPostListFragment()
            hashTagPostListFragment.arguments = bundle
            return hashTagPostListFragment
        }

        /**
         * Stores the parcelable under "hashTag", which takes precedence over a tag string in
         * setTopView and loadData.
         */
        fun newInstance(hashTag: HashTags): HashTagPostListFragment {
            val bundle = Bundle()
            bundle.putParcelable("hashTag", hashTag)
            val hashTagPostListFragment = HashTagPostListFragment()
            hashTagPostListFragment.arguments = bundle
            return hashTagPostListFragment
        }
    }

    override fun bindViews(view: View) {
        // Both keys are read on every call, and the one that was never put stays null.
        this.tagString = arguments?.getString("tag")
        this.hashTag = arguments?.getParcelable("hashTag")
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        observeViewModel()
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    private fun observeViewModel() {
        // The loading flag only toggles the swipe-refresh indicator, and null values are ignored.
        homeViewModel.isLoading.observe(this, Observer {
            it?.let {
                if (it) {
                    showSwipeRefreshLayout()
                } else {
                    hideSwipeRefreshLayout()
                }
            }
        })

        homeViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
            }
        })

        // Each emitted page is merged into postList, the same list the adapter was built with, so
        // the adapter only needs a notify afterwards.
        homeViewModel.hashTagList.observe(this, Observer {
            it?.let { posts ->
                if (posts.isEmpty()) {
                    // An empty first page or refresh clears the list and shows the no-data state;
                    // an empty later page leaves the list as it is.
                    if (lastPostId == null) {
                        postList.clear()
                    }
                    if (postList.isEmpty()) {
                        setView()
                    }
                } else {
                    // lastPostId is null on the first load and on pull-to-refresh, so the new page
                    // replaces the old posts instead of being appended.
                    if (lastPostId == null) {
                        postList.clear()
                    }
                    postList.addAll(posts)
                    setView()
                }
            }
        })
    }

    private fun setView() {
        if (postList.isEmpty()) {
            showNoDataTextView("No Posts Available")
        } else {
            hideNoDataTextView()
        }

        if (null == lastPostId) {
            mAdapter.notifyDataSetChanged()
        } else {
            // lastPostId holds the list size from before the load, so with 20 old posts and 10 new
            // ones this notifies 10 items inserted at position 20.
            mAdapter.notifyItemRangeInserted(this.lastPostId!!, postList.size - this.lastPostId!!)
        }

        // This is set on every render, including the no-data case.
        isLoadingMore = true
    }

    /**
     * Built once on first use, around the same postList instance that the observer mutates.
     */
    private val mAdapter by lazy {
        ExploreDetailsListAdapter(requireContext(), postList)
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return mAdapter
    }

    override fun pullDownToRefresh() {
        lastPostId = null
        loadData(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hashtags_list
    }

    override fun loadMoreItems() {
        // The current post count becomes both the paging offset sent to the view model and the
        // start of the insert range in setView.
        lastPostId = postList.size
        loadData(false)
    }

    override fun setData() {
        //topView
        setTopView()

        //list data
        loadData(true)
    }

    private fun setTopView() {
        if (null != hashTag) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = hashTag?.hashtag
        } else {
            // the shortened text is computed but not used; the full tag is shown
            if (tagString!!.length > 15) {
                tagString!!.substring(0, tagString!!.length - 1)
            }
            requireView().findViewById<TextView>(R.id.tvTitle).text = tagString
        }
    }

    /**
     * Example: with a totalScrollRange of 200 and an offset of -150, per is 0.75, so the title
     * turns the primary text colour and ivBack is deselected, while below 0.7 the title stays
     * white.
     */
    private fun setAppBarTextColor() {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
                .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
                    val maxScroll = appBarLayout.totalScrollRange.toFloat()
                    val per = Math.abs(i) / maxScroll
                    requireView().findViewById<TextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(requireContext(), if (per < 0.7) android.R.color.white else R.color.colorPrimaryText))
                    requireView().findViewById<ImageView>(R.id.ivBack).isSelected = per <= 0.7
                })
    }

    private fun loadData(showLoader: Boolean) {
        // Without device data no request is made, and the list stays as it is.
        getDeviceData()?.let { deviceData ->
            hashTag?.let {
                // The hashtag path sends the ID with a null tag string, while the tag path below
                // sends the string with a null ID, so only one of the two identifies the request.
                homeViewModel.getHashTagPosts(lastPostId, null, it.hashtagID,
                        deviceData.userID, deviceData.userAuthenticationKey, deviceData.membershipTypeID,
                        deviceData.userDeviceID, showLoader)
            } ?: let {
                tagString?.let {
                    homeViewModel.getHashTagPosts(lastPostId, it, null,
                            deviceData.userID, deviceData.userAuthenticationKey, deviceData.membershipTypeID,
                            deviceData.userDeviceID, showLoader)
                }
            }
        }
    }
}
