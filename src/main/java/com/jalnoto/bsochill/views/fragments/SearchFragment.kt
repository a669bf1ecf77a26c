/*
 * Searches users and, except when opened from chats, hashtags through ExploreViewModel, and gets
 * every result back through the LiveData observers that bindViews sets up. Typing restarts a 600
 * ms timer on searchView, and submitting searches at once. Each search resets the paging cursor
 * and asks for the first page of users. loadMoreItems moves the cursor to the last loaded user,
 * and the searchUserList observer uses lastUserId to decide whether to replace the list or add to
 * it. setData shows the first page for the current term, which starts empty.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.HashTags
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.utils.hideKeyboard
import com.jalnoto.bsochill.viewModels.ExploreViewModel
import com.jalnoto.bsochill.views.adapters.SearchListAdapter
import com.jalnoto.bsochill.views.adapters.SearchTagListAdapter
import com.jalnoto.bsochill.views.viewInterfaces.ClearSearchFocus
import kotlinx.android.synthetic.main.fragment_search.*

/**
 * Searches people and hashtags. The adapters open the picked profile or hashtag themselves. Opened
 * from chats (isFromChatSearch) it searches people only.
 */
class SearchFragment : BaseRecyclerViewFragment(), ClearSearchFocus {

    // Set in bindViews before observeViewModel runs, and scoped to this fragment by
    // ViewModelProviders.of(this); nothing may use it before bindViews.
    private lateinit var exploreViewModel: ExploreViewModel

    // Each list is changed in place and shared with its adapter, so every change must be followed
    // by notifyDataSetChanged.
    private val usersList = ArrayList<Users>()
    private val hashTagsList = ArrayList<HashTags>()
    // Lazy, so requireActivity only runs on first use, once the fragment is attached. Registering
    // this fragment as clearFocusInterface lets a tap in the adapter call removeFocus.
    private val usersAdapter by lazy {
        SearchListAdapter(requireActivity(), usersList).apply { clearFocusInterface = this@SearchFragment }
    }
    private val tagsAdapter by lazy {
        SearchTagListAdapter(requireActivity(), hashTagsList).apply { clearFocusInterface = this@SearchFragment }
    }
    /**
     * Paging cursor: null asks for the first page, otherwise the last loaded user's
     * userSubscriptionID.
     */
    private var lastUserId: Int? = null
    // Shared by the typing timer, submit and loadUsers; it is trimmed only when sent.
    private var searchString = ""
    // Read from the arguments in bindViews; false when there are no arguments.
    private var isFromChatSearch = false
    /**
     * Typing searches once the text has rested for 600 ms.
     */
    private val searchRunnable = Runnable { search() }

    // newInstance keeps the flag in the fragment's arguments, which the framework restores when
    // the fragment is recreated.
    companion object {
        private const val IS_FROM_CHAT_SEARCH = "isFromChatSearch"

        fun newInstance(isFromChatSearch: Boolean): SearchFragment {
            val fragment = SearchFragment()
            val args = Bundle()
            args.putBoolean(IS_FROM_CHAT_SEARCH, isFromChatSearch)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_search

    override fun bindViews(view: View) {
        // Read here rather than in init, because search() and the hashtag branch rely on it.
        isFromChatSearch = arguments?.getBoolean(IS_FROM_CHAT_SEARCH) ?: false
        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)
        observeViewModel()

        tvTbTitle.text = getString(R.string.search)
        incToolbar.setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchString = query
                // Cancels a pending timed search, so a submit does not also run the same search
                // 600 ms later.
                searchView.removeCallbacks(searchRunnable)
                search()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchString = newText
                searchView.removeCallbacks(searchRunnable)
                // Each keystroke moves the run back. Typing "cat" quickly posts three times, but
                // only the last post runs.
                searchView.postDelayed(searchRunnable, 600)
                return true
            }
        })
    }

    // The hashtag list stays hidden until a search returns tags. The first user page loads with
    // the loader shown.
    override fun setData() {
        recyclerViewTags.adapter = tagsAdapter
        recyclerViewTags.visibility = View.GONE
        loadUsers(true)
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>? = usersAdapter

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? = null

    // A pull runs a full new search from the first page, including hashtags when the term is not
    // blank.
    override fun pullDownToRefresh() {
        search()
    }

    // With 40 users, 40 % 20 == 0, so the next page loads after the last user. With 37 it stops. A
    // last page of exactly 20 leads to one more request that adds nothing.
    override fun loadMoreItems() {
        // Only a full page of 20 means more users may follow.
        if (usersList.isNotEmpty() && usersList.size % 20 == 0) {
            lastUserId = usersList.last().userSubscriptionID
            loadUsers(false)
        }
    }

    // Called by the adapters through ClearSearchFocus.
    override fun removeFocus() {
        searchView.clearFocus()
        hideKeyboard()
    }

    private fun search() {
        // A null cursor makes the observer replace the list instead of adding to it.
        lastUserId = null
        loadUsers(true)
        // Hashtags are searched only for a typed term, and never from chats.
        if (!isFromChatSearch && searchString.isNotBlank()) {
            // Without device data, no hashtag request is made and the old tags stay.
            getDeviceData()?.let {
                exploreViewModel.searchAllHashTags(searchString.trim(), it.userID, it.userDeviceID, it.membershipTypeID, it.userAuthenticationKey)
            }
        } else {
            // A blank term or a search from chats empties and hides the tags.
            hashTagsList.clear()
            tagsAdapter.notifyDataSetChanged()
            recyclerViewTags.visibility = View.GONE
        }
    }

    private fun loadUsers(showLoader: Boolean) {
        // Without device data, no request is made.
        getDeviceData()?.let {
            // lastUserId is null for a first page and the last user's id for the next one.
            exploreViewModel.searchUsers(lastUserId, searchString.trim(), it.userID, it.userDeviceID, it.membershipTypeID, it.userAuthenticationKey, showLoader)
        }
    }

    private fun observeViewModel() {
        // A null value counts as not loading.
        exploreViewModel.isLoading.observe(this, Observer {
            if (it == true) showSwipeRefreshLayout() else hideSwipeRefreshLayout()
        })

        // Only a non-null response check reaches handleError.
        exploreViewModel.checkResponse.observe(this, Observer {
            it?.let { handleError(it) }
        })

        exploreViewModel.searchUserList.observe(this, Observer { users ->
            users?.let {
                // The first page replaces the list; later pages append to it.
                if (lastUserId == null) usersList.clear()
                usersList.addAll(it)
                // After a first page with no results, no_users_available is shown.
                if (usersList.isEmpty()) showNoDataTextView(R.string.no_users_available) else hideNoDataTextView()
                usersAdapter.notifyDataSetChanged()
                isLoadingMore = true
            }
        })

        exploreViewModel.hashTagsList.observe(this, Observer { tags ->
            tags?.let {
                // Hashtags are not paged, so each result replaces the whole list.
                hashTagsList.clear()
                hashTagsList.addAll(it)
                tagsAdapter.notifyDataSetChanged()
                recyclerViewTags.visibility = if (hashTagsList.isEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    override fun onDestroyView() {
        // Removes a pending search before the views go away, because search() touches
        // recyclerViewTags.
        searchView.removeCallbacks(searchRunnable)
        super.onDestroyView()
    }
}
