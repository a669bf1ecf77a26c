/*
 * Lists the users the current user has blocked, reusing the search layout with its search box
 * hidden. bindViews subscribes to UserProfileViewModel. setData then sets the toolbar, hooks the
 * adapter's UpdateBlockView callback and requests the first page. Paging uses a cursor: lastUserId
 * is null for a first page or refresh and otherwise holds the ID of the last user shown. The
 * followerList observer reads the same field to decide whether to replace or append. Every change
 * ends in setView, which redraws the whole adapter.
 */
package com.jalnoto.bsochill.views.fragments

import android.app.SearchManager
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.viewModels.UserProfileViewModel
import com.jalnoto.bsochill.views.adapters.FollowListAdapter
import com.jalnoto.bsochill.views.viewInterfaces.UpdateBlockView

class BlockedUsersFragment : BaseRecyclerViewFragment() {

    private val blockedUsers: MutableList<Users> = ArrayList()
    private val blockedListAdapter: FollowListAdapter by lazy {
        FollowListAdapter(requireContext(), blockedUsers, 12)
    }

    private lateinit var profileViewModel: UserProfileViewModel
    /**
     * Paging cursor; null asks for the first page and makes the next result replace the list.
     */
    private var lastUserId: Int? = null
    private var searchString = ""

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? = null

    override fun getLayoutId(): Int = R.layout.fragment_search

    override fun bindViews(view: View) {
      profileViewModel= ViewModelProviders.of(this).get(UserProfileViewModel::class.java)
        observeViewModel()
    }

    override fun loadMoreItems() {
        // Uses the ID of the last user held as the cursor; last() throws if the list is empty.
        lastUserId = blockedUsers.last().userID
        loadData(false)
    }

    override fun setData() {
        setToolbar()
        view!!.findViewById<SearchView>(R.id.searchView).visibility = View.GONE
        // When the adapter invokes updateView, the empty-state text and all rows are refreshed
        // from blockedUsers.
        blockedListAdapter.updateBlockView = object :UpdateBlockView{
            override fun updateView() {
                setView()

            }
        }
        loadData(true)
    }

    private fun loadData(showLoader: Boolean) {
        val deviceData=getDeviceData()
        if (deviceData != null){
            // No request is made when there is no device data; lastUserId goes out as the cursor.
            profileViewModel.getBlockedUsers(lastUserId,deviceData.userID,deviceData.userAuthenticationKey,deviceData.membershipTypeID,deviceData.userDeviceID,showLoader)
        }
    }

    private fun setToolbar() {
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.blocked_users)
        view!!.findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
    }
    private fun setUpSearchView() {
        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        view!!.findViewById<SearchView>(R.id.searchView).setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        view!!.findViewById<SearchView>(R.id.searchView).findViewById<View>(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT)
        view!!.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // A submitted query restarts from the first page.
                lastUserId=null
                searchString = query
                loadData(true)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchString = newText
                delay(searchString)
                return true
            }
        })
    }
    /**
     * Each text change starts its own one-second timer, which captures the text at that moment.
     * When the timer ends, it reloads from the first page only if the current text still has the
     * same length. Example: typing "ab" and then "abc" within a second; the "ab" timer finds
     * length 3 instead of 2 and does nothing, and the "abc" timer reloads.
     */
    private fun delay(oldString: String) {
        object : CountDownTimer(1000, 1000) {

            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // Reload only if the query has not changed length while waiting
                if (oldString.length == searchString.length) {
                    lastUserId = null
                    loadData(true)
                }
            }
        }.start()
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> = blockedListAdapter

    override fun pullDownToRefresh() {
        lastUserId = null
        loadData(true)
    }
    private fun observeViewModel() {
        profileViewModel.isLoading.observe(this, Observer {
            if (it!!) {
                showSwipeRefreshLayout()
            } else {
                hideSwipeRefreshLayout()
            }
        })
        profileViewModel.checkResponse.observe(this, Observer {
            if (it != null) {
                handleError(it)
            }
        })
        // Removes observers left from an earlier view so each emission reaches only the observer
        // registered next.
        profileViewModel.followerList.removeObservers(this)
        profileViewModel.followerList.observe(this, Observer {
            if (it != null) {
                // With a null cursor the list is replaced, otherwise the page is appended. An
                // empty further page leaves the items unchanged, while an empty first page empties
                // the list.
                if (lastUserId == null) blockedUsers.clear()
                blockedUsers.addAll(it)
                setView()
            }
        })
    }

    private fun setView() {
        if (blockedUsers.isEmpty())
            showNoDataTextView(getString(R.string.no_users_available))
        else hideNoDataTextView()

        // Redraws every row after a replace, an append or an adapter callback alike.
        blockedListAdapter.notifyDataSetChanged()
    }
}
