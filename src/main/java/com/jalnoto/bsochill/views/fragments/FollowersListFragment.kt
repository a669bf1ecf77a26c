/*
 * Shows a searchable, paged list of users who either follow a profile or are followed by it,
 * chosen by a type argument. newInstance stores type and profileId in the arguments. bindViews
 * reads them and subscribes to the view model, and setData then sets up the toolbar and search and
 * makes the first request. Each request sends the search text and the lastUserId cursor, and the
 * followerList observer either replaces or extends followUserList before notifying the adapter.
 */
package com.jalnoto.bsochill.views.fragments

import android.app.SearchManager
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.utils.hideKeyboard
import com.jalnoto.bsochill.viewModels.UserProfileViewModel
import com.jalnoto.bsochill.views.adapters.FollowListAdapter
import com.jalnoto.bsochill.views.viewInterfaces.ClearSearchFocus
import com.jalnoto.bsochill.views.viewInterfaces.UpdateFollowings

class FollowersListFragment : BaseRecyclerViewFragment() {
    private var type: Int? = null
    private var profileId: Int? = null
    /**
     * Paging cursor: null asks for the first page and makes the observer replace the list, while a
     * value (the userSubscriptionID of the last row) makes it append.
     */
    private var lastUserId: Int? = null
    private lateinit var profileViewModel: UserProfileViewModel
    /**
     * Sent with every request; it stays empty until the user types or submits a query.
     */
    private var searchString: String = ""
    private val followUserList: MutableList<Users> = mutableListOf()
    /**
     * Lazy, so requireContext is first called when the adapter is first used, after the fragment
     * is attached.
     */
    private val followAdapter: FollowListAdapter by lazy {
        FollowListAdapter(requireContext(), followUserList, 10)
    }
    /**
     * Set by the host; follow changes coming from the adapter are forwarded here through
     * updateFollowCount, and are dropped while this is null.
     */
    var updateFollowings: UpdateFollowings? = null

    companion object {
        fun newInstance(type: Int, profileId: Int): FollowersListFragment {
            val followers = FollowersListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("profileId", profileId)
            followers.arguments = bundle
            return followers
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_search

    /**
     * The view model must be assigned before observeViewModel, and type and profileId must be set
     * before loadData, which does nothing while type is null.
     */
    override fun bindViews(view: View) {
        profileViewModel = ViewModelProviders.of(this).get(UserProfileViewModel::class.java)
        observeViewModel()
        type = arguments?.getInt("type")
        profileId = arguments?.getInt("profileId")
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? = null

    override fun loadMoreItems() {
        // Keeps the cursor non-null, so the next page is appended after the last loaded row.
        lastUserId = followUserList.last().userSubscriptionID
        loadData(false)
    }

    override fun setData() {
        // Hides the tag list in the search layout so only the user list shows.
        view!!.findViewById<RecyclerView>(R.id.recyclerViewTags).visibility =
                View.GONE
        setToolbar()
        setUpSearchView()
        loadData(true)
        // Hands the adapter callbacks for hiding the keyboard and relaying follow changes.
        followAdapter.clearFocusInterface = clearSearch
        followAdapter.updateFollowings = updateFollowCount
    }

    // type 10 lists followers, type 11 lists followings
    private fun loadData(showLoader: Boolean) {
        // No request is made if device data is missing, or if type is null or not 10 or 11.
        val deviceData = getDeviceData()
        deviceData?.let {
            type?.let { type ->
                when (type) {
                    10 -> {
                        profileViewModel.getFollowers(
                                profileId!!,
                                searchString, lastUserId,
                                deviceData.userID,
                                deviceData.userAuthenticationKey,
                                deviceData.membershipTypeID,
                                deviceData.userDeviceID,
                                showLoader
                        )
                    }
                    11 -> {
                        profileViewModel.getFollowings(
                                profileId!!,
                                searchString,
                                lastUserId,
                                deviceData.userID,
                                deviceData.userAuthenticationKey,
                                deviceData.membershipTypeID,
                                deviceData.userDeviceID,
                                showLoader
                        )
                    }
                }
            }
        }
    }

    private fun setToolbar() {
        type?.let { type ->
            when (type) {
                10 -> {
                    view!!.findViewById<TextView>(R.id.tvTbTitle)
                            .text = getString(R.string.followers)
                }
                11 -> {
                    view!!.findViewById<TextView>(R.id.tvTbTitle)
                            .text = getString(R.string.followings)
                }
            }
        }
        // Back navigation pops this fragment off the back stack immediately.
        view!!.findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager?.popBackStackImmediate()
            }
        })
    }

    private fun setUpSearchView() {
        val searchManager: SearchManager =
                requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        view!!.findViewById<SearchView>(R.id.searchView)
                .setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        view!!.findViewById<SearchView>(R.id.searchView).findViewById<View>(R.id.search_plate)
                .setBackgroundColor(Color.TRANSPARENT)
        view!!.findViewById<SearchView>(R.id.searchView)
                .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        // Resets the cursor so the submitted query's results replace the current
                        // list.
                        lastUserId = null
                        searchString = query!!
                        loadData(true)
                        return true
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        searchString = newText!!
                        // Each keystroke starts its own timer, which captures the text as it was
                        // at that moment.
                        delay(searchString)
                        return true
                    }
                })
    }

    // Reloads only if the query has not changed while waiting
    private fun delay(oldString: String) {
        // Fires once after 600 ms; because the interval equals the duration, onTick has no work.
        object : CountDownTimer(600, 600) {
            override fun onFinish() {
                // Only lengths are compared. Typing "ab" then "abc" within 600 ms makes the "ab"
                // timer see 2 against 3 and skip, and only the "abc" timer reloads.
                if (oldString.length == searchString.length) {
                    lastUserId = null
                    loadData(true)
                }
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }.start()
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> = followAdapter

    override fun pullDownToRefresh() {
        lastUserId = null
        loadData(true)
    }

    private fun observeViewModel() {
        // Loading state drives the swipe-refresh spinner.
        profileViewModel.isLoading.observe(this, Observer {
            if (it!!) {
                showSwipeRefreshLayout()
            } else {
                hideSwipeRefreshLayout()
            }
        })
        profileViewModel.followerList.observe(viewLifecycleOwner, Observer { userList ->
            userList?.let {
                // An empty page after a fresh load clears the shown rows. An empty page while
                // paging leaves the list as is, and if the list was already empty, setView shows
                // the no-data text.
                if (it.isEmpty()) {
                    if (followUserList.isNotEmpty()) {
                        if (lastUserId == null) {
                            followUserList.clear()
                            setView()
                        }
                    } else {
                        setView()
                    }
                } else {
                    // A fresh load replaces the rows and paging appends them: 20 shown rows with a
                    // cursor set plus 20 returned gives 40.
                    if (lastUserId == null) {
                        followUserList.clear()
                    }
                    followUserList.addAll(it)
                    setView()
                    isLoadingMore = true
                }
            }
        })
        // Errors from the view model go to the base class handler.
        profileViewModel.checkResponse.observe(this, Observer { errorResponse ->
            errorResponse?.let {
                handleError(it)
            }
        })
    }

    /**
     * Chooses between the empty-state text and the list, then refreshes every adapter row.
     */
    private fun setView() {
        if (followUserList.isEmpty()) showNoDataTextView(R.string.no_users_available)
        else hideNoDataTextView()
        followAdapter.notifyDataSetChanged()
    }

    /**
     * Lets the adapter hide the soft keyboard when it needs the search field to lose focus.
     */
    private val clearSearch = object : ClearSearchFocus {
        override fun removeFocus() {
            hideKeyboard()
        }
    }


    /**
     * Forwards the action unchanged, so the host learns of follow changes made from this list.
     */
    private val updateFollowCount = object : UpdateFollowings {
        override fun updateAction(action: Int) {
            updateFollowings?.updateAction(action)
        }
    }
}
