/*
 * Shows the current user's invited users in a two-column grid, with paging and pull-to-refresh
 * driven through the BaseRecyclerViewFragment hooks. Each load goes to
 * EarningViewModel.getAllEarnings, and the result comes back through the earningModel observer.
 * bindViews has to run before setData or any load, because it creates the lateinit view model and
 * registers the observers. lastTrackingId tells the observer how to treat a result: null means a
 * fresh load that replaces the list, and a number means a later page that is appended. The adapter
 * wraps this same invitesList, so setView only has to notify it.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.UserInvited
import com.jalnoto.bsochill.viewModels.EarningViewModel
import com.jalnoto.bsochill.views.adapters.InvitesListAdapter
import kotlinx.android.synthetic.main.fragment_invites.*

class InvitesFragment : BaseRecyclerViewFragment() {

    // Null for a fresh load. Otherwise it holds the number of invites already shown, sent as the
    // paging position of the next request.
    private var lastTrackingId: Int? = null

    private val invitesList = ArrayList<UserInvited>()

    private lateinit var earningViewModel: EarningViewModel

    private val inviteAdapter by lazy { InvitesListAdapter(requireContext(), invitesList) }

    override fun getLayoutId() = R.layout.fragment_invites

    override fun bindViews(view: View) {
        earningViewModel = ViewModelProviders.of(this).get(EarningViewModel::class.java)
        observeViewModel()
    }

    override fun loadMoreItems() {
        // For example, with 20 invites shown the request carries 20, and the observer appends the
        // reply instead of clearing the list.
        lastTrackingId = invitesList.size
        loadUsers(false)
    }

    override fun setData() {
        setToolBar()
        loadUsers(true)
    }

    private fun loadUsers(showLoader: Boolean) {
        // If getDeviceData returns null, no request is made, so the loader and the list stay as
        // they are.
        getDeviceData()?.let {
            earningViewModel.getAllEarnings(
                    it.countryCode, lastTrackingId,
                    it.userID, it.userAuthenticationKey,
                    it.membershipTypeID, it.userDeviceID,
                    showLoader
            )
        }
    }

    private fun setToolBar() {
        tvTbTitle.text = getString(R.string.invites)
        (incToolbar as Toolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(requireContext(), 2)

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> = inviteAdapter

    override fun pullDownToRefresh() {
        // Clearing the position makes the next reply replace the list instead of extending it.
        lastTrackingId = null
        loadUsers(true)
    }

    private fun observeViewModel() {
        earningViewModel.isLoading.observe(this,
                Observer { if (it!!) showSwipeRefreshLayout() else hideSwipeRefreshLayout() })

        earningViewModel.earningModel.observe(this, Observer {
            if (it != null) {
                // An empty later page leaves the list untouched but still refreshes the view; an
                // empty fresh load clears the list, so the no-data text shows.
                if (it.users.isEmpty()) {
                    if (lastTrackingId == null)
                        invitesList.clear()
                    setView()
                } else {
                    if (lastTrackingId == null)
                        invitesList.clear()
                    invitesList.addAll(it.users)
                    setView()
                }
            }
        })
    }

    private fun setView() {
        if (invitesList.isEmpty())
            showNoDataTextView(getString(R.string.no_users_invited))
        else
            hideNoDataTextView()
        inviteAdapter.notifyDataSetChanged()
        isLoadingMore = true
    }
}
