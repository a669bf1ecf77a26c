/*
 * Shows a paged, single-column list of challenges that ExploreViewModel loads and publishes
 * through LiveData. bindViews creates the view model and observes its loading, error and challenge
 * streams, and setData reads the main-menu flag, sets up the toolbar and starts the first load.
 * lastChallengeId controls how a response is merged: null means a fresh load that replaces
 * challengeList, and a number means a further page that is appended. Refresh, becoming visible and
 * load-more all go through loadChallenges.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.viewModels.ExploreViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.ChallengeListUpdatedAdapter
import kotlinx.android.synthetic.main.fragment_latest_section.*

class ChallengesFragment : BaseRecyclerViewFragment() {

    private lateinit var exploreViewModel: ExploreViewModel
    private var lastChallengeId: Int? = null
    private val challengeList = mutableListOf<Challenges>()
    // Stays false when no arguments were given, so the non-null assertion in setToolBar holds.
    private var isFromMainMenu: Boolean? = false

    // Shares challengeList with the adapter, so the observer only changes the list and then calls
    // notifyDataSetChanged.
    private val challengeAdapter: ChallengeListUpdatedAdapter by lazy {
        ChallengeListUpdatedAdapter(requireContext(), challengeList)
    }

    companion object {
        /**
         * Keeps the flag in the fragment arguments so setData can read it back.
         */
        fun newInstance(isFromMainMenu: Boolean): ChallengesFragment {
            val fragment = ChallengesFragment()
            val bundle = Bundle()
            bundle.putBoolean("isFromMainMenu", isFromMainMenu)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun scrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_latest_section
    }


    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        if (visible) {
            // Reloads from the first page, so the result replaces the list.
            lastChallengeId = null
            loadChallenges(false)
        }
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager {
        // A span count of 1 gives one vertical column.
        return StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>? {
        return challengeAdapter
    }

    override fun pullDownToRefresh() {
        lastChallengeId = null
        // Unlike the visibility reload, this one asks the view model to show its loader.
        loadChallenges(true)
    }

    override fun loadMoreItems() {
        // The current list size is used as the paging offset
        lastChallengeId = challengeList.size
        loadChallenges(false)
    }

    override fun setData() {
        if (arguments != null)
            isFromMainMenu = arguments?.getBoolean("isFromMainMenu")
        setToolBar()
        // The first load runs with lastChallengeId still null, so its result replaces the list.
        loadChallenges(true)
    }

    private fun setToolBar() {
        // Opened from the main menu, the fragment shows its own toolbar, whose back action pops
        // the back stack; inside the pager it hides both the toolbar and the status bar.
        if (isFromMainMenu!!) {
            toolbar.setNavigationOnClickListener {
                fragmentManager?.popBackStackImmediate()
            }
            tvTbTitle.text = getString(R.string.challenges)
            ivTbSend.visibility = View.GONE
        } else {
            toolbar.visibility = View.GONE
            statusBar.visibility = View.GONE
        }
    }

    override fun bindViews(view: View) {
        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)
        observeViewModel()
    }

    private fun observeViewModel() {
        exploreViewModel.isLoading.observe(viewLifecycleOwner, Observer<Boolean> {
            // A null loading value leaves the refresh indicator unchanged.
            it?.let {
                if (it) showSwipeRefreshLayout()
                else hideSwipeRefreshLayout()
            }
        })

        exploreViewModel.checkResponse.observe(viewLifecycleOwner, Observer<PojoCheckResponse> {
            // Error responses go to the base class handler; null values are ignored.
            it?.let { handleError(it) }
        })

        exploreViewModel.challenges.observe(viewLifecycleOwner, Observer<List<Challenges>> { list ->
            list?.let {
                // An empty first page or refresh empties the list; an empty further page keeps the
                // items already shown.
                if (it.isEmpty()) {
                    if (lastChallengeId == null)
                        challengeList.clear()
                    setView()
                } else {
                    // A fresh load replaces the list, a paged load appends to it
                    if (lastChallengeId == null)
                        challengeList.clear()
                    challengeList.addAll(it)
                    setView()
                }
            }
        })


    }

    private fun setView() {
        // Switches the empty-state text after every merge, including an empty further page that
        // leaves earlier items in place.
        if (challengeList.isEmpty()) {
            showNoDataTextView(R.string.no_challenge_available)
        } else {
            hideNoDataTextView()
        }
        challengeAdapter.notifyDataSetChanged()
        isLoadingMore = true
    }

    private fun loadChallenges(showLoader: Boolean) {
        // Without device data no request is made, so the list and the loader stay as they were.
        getDeviceData()?.let {
            exploreViewModel.loadChallenges(it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID, lastChallengeId, showLoader)
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Checks the activity type before casting, so a host that is not HomeActivity is skipped.
        if (activity != null && isVisibleToUser && activity is HomeActivity)
            (activity as HomeActivity).stopAllPlayers()
    }
}
