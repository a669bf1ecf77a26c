/*
 * Shows a paged list of users tied to one post (likes, views or tagged users, chosen by the type
 * argument) in a RecyclerView supplied by BaseRecyclerViewFragment. newInstance stores the post id
 * and type in the arguments, and bindViews reads them back and gets the PostViewModel. setData
 * sets the toolbar and requests the first page. Each page arrives through the view model's
 * usersList LiveData and is added to the usersList field that backs the adapter, and loadMoreItems
 * asks for the next page.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Users
import com.jalnoto.bsochill.viewModels.PostViewModel
import com.jalnoto.bsochill.views.adapters.FollowListAdapter

class UsersListFragment : BaseRecyclerViewFragment() {

    companion object {
        fun newInstance(postId : Int, type : Int): UsersListFragment {
            val fragment = UsersListFragment()
            val args = Bundle()
            args.putInt("postId", postId)
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    private var usersAdapter: RecyclerView.Adapter<*>? = null
    private val usersList: MutableList<Users> = ArrayList()
    private lateinit var postViewModel : PostViewModel
    private var lastTracingUserId : Int? = null
    private var postId : Int? = null
    private var type : Int? = null

    override fun getLayoutId(): Int = R.layout.fragment_invites

    override fun bindViews(view: View) {
        postId = arguments?.getInt("postId")
        type = arguments?.getInt("type")
        postViewModel = ViewModelProviders.of(this).get(PostViewModel::class.java)
        // Observers are attached only when none exist yet, so a repeated bindViews does not add a
        // second observer that would add every page twice.
        if (!postViewModel.usersList.hasObservers()) observeViewModel()
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(requireContext())

    override fun loadMoreItems() {
        // The paging cursor is the number of users already held: with 20 loaded, the next request
        // passes 20. Once set, it also stops the observer from clearing the list, so later pages
        // are appended.
        lastTracingUserId = usersList.size
        loadData(false)
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>? {
        arguments?.let {
            // usersAdapter is assigned only here, so with no arguments this returns null.
            usersAdapter = FollowListAdapter(requireContext(), usersList, it.getInt("type"))
        }
        return usersAdapter
    }

    override fun pullDownToRefresh() {
        // Pulling down does not reload anything; it only turns the refresh layout off.
        disableRefreshLayout()
    }

    override fun setData() {
        setToolbar()
        loadData(true)
    }

    private fun setToolbar() {
        view!!.findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        // 13 = likes, 14 = views, 21 = tagged users
        when (type) {
            13 -> view!!.findViewById<TextView>(R.id.tvTbTitle).text =
                getString(R.string.liked_by)
            14 -> view!!.findViewById<TextView>(R.id.tvTbTitle).text =
                getString(R.string.viewed_by)
            21 -> view!!.findViewById<TextView>(R.id.tvTbTitle).text =
                getString(R.string.tagged_users)
        }
    }

    private fun loadData(showLoader : Boolean) {
        val deviceData = getDeviceData()
        // No request is sent when getDeviceData returns null, or when the type is not 13, 14 or
        // 21.
        deviceData?.let {
            when (type) {
                13 -> postViewModel.getPostLikes(lastTracingUserId, postId!!, it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID, showLoader)
                14 -> postViewModel.getPostViews(lastTracingUserId, postId!!, it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID, showLoader)
                21 -> postViewModel.getPostTaggedUsers(lastTracingUserId, postId!!, it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID, showLoader)
            }
        }
    }

    private fun observeViewModel() {
        postViewModel.isLoading.observe(this, Observer {
            it?.let {
                if (it) enableRefreshLayout()
                else disableRefreshLayout()
            }
        })
        postViewModel.usersList.observe(this, Observer {
            it?.let {
                // While the cursor is still null the incoming page replaces the list; after
                // loadMoreItems it is appended.
                if (lastTracingUserId == null) usersList.clear()
                usersList.addAll(it)
                setView()
            }
        })
    }

    private fun setView() {
        // The empty-state text is chosen from the full list after the merge, not from the last
        // page alone.
        if (usersList.isEmpty()) showNoDataTextView(R.string.no_users_available)
        else hideNoDataTextView()
        usersAdapter?.notifyDataSetChanged()
        isLoadingMore = true
    }

}
