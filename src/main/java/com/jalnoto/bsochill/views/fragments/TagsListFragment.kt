/*
 * Lets the user pick users to tag by searching for them and returns the picks to updateTagUsers
 * when Done is tapped. Preselected tags come in through the "list" argument and go into
 * selectedUsers. Searches go through UserProfileViewModel with lastUserId as a paging cursor.
 * Results come back on followerList, whose observer merges each page into usersList, the same list
 * the adapter shows, and marks users that match a selection as tagged. profileViewModel is set in
 * bindViews, so the loadData call in setData relies on bindViews having run first.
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
import com.jalnoto.bsochill.models.appModels.HashTag
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.viewModels.UserProfileViewModel
import com.jalnoto.bsochill.views.adapters.TagsListAdapter
import com.jalnoto.bsochill.views.viewInterfaces.UpdateTagUsers

class TagsListFragment : BaseRecyclerViewFragment() {

    private lateinit var profileViewModel: UserProfileViewModel

    var updateTagUsers: UpdateTagUsers? = null
    /**
     * lazy delays building the adapter until first use, after usersList (declared below) is
     * initialised, so the adapter holds that same list instance and shows its changes after
     * notifyDataSetChanged.
     */
    private val mAdapter by lazy { TagsListAdapter(requireContext(), usersList) }
    /**
     * Paging cursor sent with each search; null asks for the first page and makes the observer
     * replace usersList instead of appending to it.
     */
    private var lastUserId: Int? = null
    /**
     * Current query sent with every search; it starts empty and is updated on every keystroke.
     */
    private var searchString = ""
    private val usersList = ArrayList<Users>()
    /**
     * Starts as the tags passed to newInstance; results whose userID matches one of them are
     * marked tagged.
     */
    private val selectedUsers = ArrayList<HashTag>()
    private var previousList: ArrayList<HashTag>? = null
    /**
     * Adapter selections saved before each page is merged, so they can be marked again after
     * usersList is cleared for a first page.
     */
    private val selectedUsersLocal = ArrayList<HashTag>()

    companion object {
        // Stores the preselected tags under "list", the key setData reads back.
        fun newInstance(list: ArrayList<HashTag>): TagsListFragment {
            val args = Bundle()
            args.putParcelableArrayList("list", list)
            val fragment = TagsListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_search

    override fun bindViews(view: View) {
        profileViewModel = ViewModelProviders.of(this).get(UserProfileViewModel::class.java)
        observeViewModel()

        // Done passes the adapter's selectedOverallUsers to updateTagUsers and then pops this
        // screen off the back stack.
        this.view!!.findViewById<TextView>(R.id.tvTbDone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg: View?) {

                if (previousList?.isEmpty() == true){
                    selectedUsers.clear()
                }
                selectedUsers.addAll(mAdapter.selectedOverallUsers)
                updateTagUsers?.getTags(mAdapter.selectedOverallUsers)
                fragmentManager?.popBackStackImmediate()
            }

        })
    }

    override fun setData() {
        setUpSearchView()
        setToolbar()

        arguments?.let {
            val list = it.getParcelableArrayList<HashTag>("list")
            if (!list.isEmpty()) {
                selectedUsers.addAll(list)
            }
        }
        // lastUserId is still null here, so this fetches the first page with the loader shown.
        loadData(true)
    }

    private fun setToolbar() {
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.tags)
        view!!.findViewById<TextView>(R.id.tvTbDone).visibility = View.VISIBLE
        (view!!.findViewById<View>(R.id.incToolbar) as Toolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    override fun loadMoreItems() {
        // The next page starts after the last shown user's userSubscriptionID; usersList must be
        // non-empty, because last() throws otherwise.
        lastUserId = usersList.last().userSubscriptionID
        loadData(false)
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>? = mAdapter

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? = null

    override fun pullDownToRefresh() {
        // Resetting the cursor makes the observer replace the list rather than append to it.
        lastUserId = null
        loadData(true)
    }

    private fun setUpSearchView() {
        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager

        view!!.findViewById<SearchView>(R.id.searchView).setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        view!!.findViewById<SearchView>(R.id.searchView).findViewById<View>(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT)
        view!!.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting reloads from the first page at once, with no debounce.
                lastUserId = null
                searchString = query
                loadData(true)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchString = newText
                delay(this@TagsListFragment.searchString)
                return true
            }
        })
    }

    // Reloads only if the query length is unchanged after the 600 ms wait
    private fun delay(oldString: String) {

        // Each keystroke starts its own timer and none is cancelled. Example: typing "ab" then
        // "abc" within 600 ms makes the "ab" timer compare length 2 with 3 and skip, while the
        // "abc" timer matches and reloads.
        object : CountDownTimer(600, 600) {
            override fun onTick(l: Long) {

            }

            override fun onFinish() {
                if (oldString.length == this@TagsListFragment.searchString.length) {
                    lastUserId = null
                    loadData(true)
                }
            }
        }.start()
    }

    private fun loadData(showLoader: Boolean) {
        // Without device data no request is made, and the list and loader stay as they are.
        getDeviceData()?.let {
            profileViewModel.searchUsers(
                lastUserId,
                searchString,
                it.userID,
                it.userDeviceID,
                it.membershipTypeID,
                it.userAuthenticationKey,
                showLoader
            )
        }
    }

    private fun observeViewModel() {
        profileViewModel.isLoading.observe(this, Observer {
            if (it!!) enableRefreshLayout() else disableRefreshLayout()
        })

        profileViewModel.checkResponse.observe(this, Observer {
            it?.let { handleError(it) }
        })

        profileViewModel.followerList.observe(this, Observer { followList ->
            followList?.let {

                // An empty first page clears usersList, keeping its selections to mark again; a
                // later empty page leaves it as it is. setView only refreshes the adapter and the
                // empty-state text.
                if (it.isEmpty()) {
                    if (lastUserId == null) {
                        selectedUsersLocal.addAll(mAdapter.selectedUsers)
                        usersList.clear()
                    }
                    setView()
                } else {

                    // Saves the current adapter selections first, so the users cleared out below
                    // can be marked again when they reappear.
                    selectedUsersLocal.addAll(mAdapter.selectedUsers)

                    if (lastUserId == null) usersList.clear()
                    // Each fetched user is added at most once. It is marked tagged if it matches a
                    // preselected tag or a saved selection, and otherwise it is appended as it
                    // arrived.
                    followList.forEach {

                        // Users matching a selected tag are added marked as tagged
                        if (!selectedUsers.isEmpty())
                            selectedUsers.forEach { i ->

                                if (!usersList.contains(it))
                                {
                                    // The match compares string forms. For example, a tag whose
                                    // toString() is "42" matches a user with userID 42 that is not
                                    // yet tagged.
                                    if (!it.isTagged && i.toString()== it.userID.toString()) {
                                    it.isTagged = true
                                    usersList.add(it)
                                }
                                }
                            }

                        if (!selectedUsersLocal.isEmpty())
                            selectedUsersLocal.forEach { b ->
                                if (!usersList.contains(it)) {
                                    if (!it.isTagged && b.toString() == it.userID.toString()) {
                                    it.isTagged = true
                                    usersList.add(it)
                                }
                                }
                            }


                        // Users that matched nothing are appended here; the contains check stops a
                        // second copy of users already added above.
                        if (!usersList.contains(it))
                            usersList.add(it)
                    }

                    setView()

                }
            }
        })
    }

    private fun setView() {
        // Toggles the empty-state text according to usersList, then redraws the whole adapter.
        if (usersList.isEmpty())
            showNoDataTextView(getString(R.string.no_users_available))
        else
            hideNoDataTextView()

        mAdapter.notifyDataSetChanged()
        isLoadingMore = true
    }

}
