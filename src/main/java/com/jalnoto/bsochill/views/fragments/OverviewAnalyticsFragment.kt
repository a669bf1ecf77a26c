/*
 * Shows a one-column, paged list of challenges loaded through ExploreViewModel, with a toolbar
 * only when opened from the main menu. The base class drives the flow: bindViews creates the view
 * model and subscribes to its LiveData, and setData reads the arguments, sets up the toolbar and
 * starts the first load. Pull-to-refresh, loadMoreItems and becoming visible all go through
 * loadChallenges. Results arrive in the challenges observer, which fills challengeList, and then
 * setView refreshes the adapter and the empty-state text. lastChallengeId is the shared state that
 * tells a fresh load apart from a further page.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.viewModels.ExploreViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.OverviewListAdapter

class OverviewAnalyticsFragment : BaseRecyclerViewFragment() {


    companion object {
        /**
         * Stores the flag in the arguments bundle under "isFromMainMenu", the key that setData
         * reads back.
         */
        fun newInstance(isFromMainMenu: Boolean): OverviewAnalyticsFragment {
            val fragment = OverviewAnalyticsFragment()
            val bundle = Bundle()
            bundle.putBoolean("isFromMainMenu", isFromMainMenu)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var exploreViewModel: ExploreViewModel
    /**
     * Backing list shared with the adapter and changed in place, so the adapter shows the new rows
     * once notifyDataSetChanged runs.
     */
    private val challengeList = mutableListOf<Challenges>()
    /**
     * Paging cursor passed to the view model: null asks for the first page, otherwise it holds the
     * number of items already loaded.
     */
    private var lastChallengeId: Int? = null
    /**
     * Nullable because it is assigned from arguments?.getBoolean; setData only assigns it when
     * arguments exist, so it is non-null for the !! in setToolBar.
     */
    private var isFromMainMenu: Boolean? = false
    /**
     * Built lazily on first use, because requireContext needs the fragment to be attached.
     */
    private val challengeAdapter by lazy { OverviewListAdapter(requireContext(), challengeList) }

    /**
     * requireView throws if this is called before the view exists or after it is destroyed.
     */
    fun scrollToTop(){
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }

    /**
     * Each time this page becomes visible, it reloads from the first page (null lastChallengeId)
     * with no loader.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            lastChallengeId = null
            loadChallenges(false)
        }
    }

    override fun loadMoreItems() {
        // The current list size becomes the cursor: with 20 challenges shown the request passes
        // 20, and the observer appends what comes back.
        lastChallengeId = challengeList.size
        loadChallenges(false)
    }

    override fun setData() {
        // When no arguments were supplied, the flag keeps its default of false.
        if (arguments != null)
            isFromMainMenu = arguments?.getBoolean("isFromMainMenu")
        setToolBar()
        loadChallenges(true)
        // The divider is added here because requireView only works once the view exists.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
    }

    private fun setToolBar() {
        // From the main menu the toolbar gets a back action and a title and hides the send icon;
        // otherwise the toolbar and the status bar view are hidden.
        if (isFromMainMenu!!) {
            requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
            requireView().findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.challenges)
            requireView().findViewById<ImageView>(R.id.ivTbSend).visibility = View.GONE
        } else {
            requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
            requireView().findViewById<View>(R.id.statusBar).visibility = View.GONE
        }
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager {
        // A staggered grid with one span lays the items out as a single vertical column.
        return StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return challengeAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_overview_analytics
    }

    override fun pullDownToRefresh() {
        // Resetting the cursor makes the observer replace the list instead of appending to it.
        lastChallengeId = null
        loadChallenges(true)
    }

    override fun bindViews(view: View) {
        // Scoped to this fragment, not to the activity.
        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)
        observeViewModel()
    }

    private fun observeViewModel() {
        // Each observer uses the fragment as lifecycle owner and ignores null values.
        exploreViewModel.isLoading.observe(this, Observer {
            if (it != null) {
                if (it) {
                    showSwipeRefreshLayout()
                } else {
                    hideSwipeRefreshLayout()
                }
            }
        })
        // Non-null check responses are passed to the base class's handleError.
        exploreViewModel.checkResponse.observe(this, Observer<PojoCheckResponse> {
            if (it != null) {
                handleError(it)
            }
        })

        exploreViewModel.challenges.observe(this, Observer<List<Challenges>> {
            if (it != null) {
                // An empty result clears the list on a fresh load and leaves it untouched on a
                // later page.
                if (it.isEmpty()) {
                    if (lastChallengeId == null)
                        challengeList.clear()
                    setView()
                } else {
                    // A non-empty first page replaces the list, so refreshing 10 shown items with
                    // 5 new ones leaves 5; a later page appends to the list.
                    if (lastChallengeId == null) {
                        challengeList.clear()
                    }
                    challengeList.addAll(it)
                    setView()
                }
            }
        })

    }

    /**
     * The no-data text shows only when the whole list is empty; every row is then redrawn and the
     * base class's isLoadingMore flag is set.
     */
    private fun setView() {
        if (challengeList.isEmpty()) {
            showNoDataTextView(R.string.no_challenge_available)
        } else {
            hideNoDataTextView()
        }
        challengeAdapter.notifyDataSetChanged()
        isLoadingMore = true
    }

    private fun loadChallenges(isLoader: Boolean) {
        // Nothing is requested when getDeviceData returns null; otherwise the user and device
        // credentials, the cursor and the loader flag go to the view model.
        val deviceData = getDeviceData()
        deviceData?.let {
            exploreViewModel.loadChallenges(it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID, lastChallengeId, isLoader)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val activity = activity
        // When this page becomes visible inside a HomeActivity, every player in that activity is
        // stopped.
        if (activity != null && isVisibleToUser && activity is HomeActivity) {
            activity.stopAllPlayers()
        }
    }


}
