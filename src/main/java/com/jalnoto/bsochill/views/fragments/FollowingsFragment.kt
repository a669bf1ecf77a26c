package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.UsersByUnreadPosts
import com.jalnoto.bsochill.viewModels.FollowingsViewModel
import com.jalnoto.bsochill.views.adapters.FollowingsListAdapter

class FollowingsFragment : BaseRecyclerViewFragment() {
    private lateinit var followingsViewModel: FollowingsViewModel
    private var lastPostID: Int? = null
    private val followingsUserList: MutableList<UsersByUnreadPosts> = mutableListOf()
    private val followingsAdapter: FollowingsListAdapter by lazy {
        FollowingsListAdapter(requireContext(), followingsUserList)
    }

    override fun getLayoutId(): Int = R.layout.fragment_followings

    override fun bindViews(view: View) {
        followingsViewModel = ViewModelProviders.of(this).get(FollowingsViewModel::class.java)
        observeViewModel()
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? = null

    override fun loadMoreItems() {
        lastPostID = followingsUserList.size
        loadFollowings(false)
    }

    override fun setData() {
        setToolbar()
        loadFollowings(true)
    }

    private fun loadFollowings(showLoader: Boolean) {
        val deviceData = getDeviceData()
        deviceData?.let {
            followingsViewModel.getUsersByUnreadPosts(
                    deviceData.userID,
                    deviceData.userAuthenticationKey,
                    deviceData.membershipTypeID,
                    deviceData.userDeviceID,
                    lastPostID,
                    showLoader
            )
        }
    }

    private fun observeViewModel() {
        followingsViewModel.isLoading.observe(this, Observer {
            if (it!!) showSwipeRefreshLayout() else hideSwipeRefreshLayout()
        })

        followingsViewModel.checkResponse.observe(viewLifecycleOwner, Observer { errorResponse ->
            errorResponse?.let {
                handleError(it)
                followingsViewModel.checkResponse.value = null
            }
        })
        followingsViewModel.usersResponse.observe(viewLifecycleOwner, Observer { users ->
            users?.let {
                if (lastPostID == null) {
                    followingsUserList.clear()
                }
                followingsUserList.addAll(it)
                setView()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        lastPostID = null
        loadFollowings(false)
    }

    private fun setView() {
        if (followingsUserList.isEmpty()) {
            showNoDataTextView(getString(R.string.no_channels_available))
        } else {
            isLoadingMore = true
            hideNoDataTextView()
        }
        if (lastPostID == null) {
            followingsAdapter.notifyDataSetChanged()
        } else {
            val listSize = followingsUserList.size
            followingsAdapter.notifyItemRangeInserted(
                    lastPostID!!,
                    (listSize - lastPostID!!)
            )
        }
    }

    private fun setToolbar() {
        view!!.findViewById<TextView>(R.id.tvTbTitle)
                .text = getString(R.string.whats_new)
        view!!.findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager?.popBackStackImmediate()
            }
        })
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> = followingsAdapter

    override fun pullDownToRefresh() {
        lastPostID = null
        loadFollowings(true)
    }

}
