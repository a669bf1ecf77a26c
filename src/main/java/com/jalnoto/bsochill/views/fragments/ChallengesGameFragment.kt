/*
 * Shows a paged list of challenges and a banner pager, filling the hooks of
 * BaseRecyclerViewFragment. bindViews creates the ExploreViewModel and subscribes to its LiveData,
 * so it has to run before setData, loadMoreItems or pullDownToRefresh, which all use the lateinit
 * model. Requests go out through the view model, and results come back only through the observers.
 * Those observers change challengeList, which the adapter shares, then call setView.
 * lastChallengeId tells the challenges observer whether a result replaces the list or is appended
 * to it.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.jalnoto.bsochill.viewModels.ExploreViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.ChallengeGameListAdapter
import com.jalnoto.bsochill.views.adapters.SearchBannerPagerAdapter

class ChallengesGameFragment : BaseRecyclerViewFragment() {

    private val challengeList: MutableList<Challenges> = mutableListOf()
    /**
     * Lazy because requireContext needs an attached fragment. The adapter holds challengeList
     * itself, so changes to the list show once notifyDataSetChanged runs.
     */
    private val challengeAdapter: ChallengeGameListAdapter by lazy {
        ChallengeGameListAdapter(
                requireContext(),
                challengeList
        )
    }
    // null means a fresh load that replaces the current list
    private var lastChallengeId: Int? = null
    private lateinit var exploreViewModel: ExploreViewModel

    override fun getLayoutId() = R.layout.fragment_challenge

    override fun loadMoreItems() {
        // Sends the current item count as lastChallengeId. With 20 items loaded the request passes
        // 20, and because the value is not null the result is appended.
        lastChallengeId = challengeList.size
        loadChallenges(false)
    }

    fun scrollToTop() {
        // Expands the app bar as well, so the header shows again once the list reaches the top.
        view!!.findViewById<AppBarLayout>(R.id.appBarLayout)?.setExpanded(true, true)
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }

    override fun setData() {
        loadBanner()
        loadChallenges(true)
    }

    private fun setToolBar() {
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.challenges)
        view!!.findViewById<ImageView>(R.id.ivTbSend).visibility = View.GONE
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager {
        // With one span the staggered grid lays items out as a plain vertical list.
        return StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return challengeAdapter
    }

    override fun pullDownToRefresh() {
        // Resetting to null makes the next challenges result clear the list before it is added.
        lastChallengeId = null
        loadChallenges(true)
    }

    private fun loadBanner() {
        // When getDeviceData returns null, no request is made and nothing is shown.
        getDeviceData()?.run {
            exploreViewModel.exploreHome(
                userID,
                2,
                userAuthenticationKey,
                membershipTypeID,
                userDeviceID
            )
        }
    }

    override fun bindViews(view: View) {
        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)
        observeViewModel()
    }

    private fun observeViewModel() {
        // Ties the refresh spinner to the view model's loading state, ignoring null values.
        exploreViewModel.isLoading.observe(this, Observer { it?.let { if (it) showSwipeRefreshLayout() else hideSwipeRefreshLayout() } })
        exploreViewModel.checkResponse.observe(this, Observer { response -> response?.let { handleError(it) } })
        exploreViewModel.challenges.observe(this, Observer { challenges ->
            challenges?.let {
                // An empty first page or refresh empties the list; an empty further page leaves it
                // as it is. Both refresh the empty-state text and adapter.
                if (challenges.isEmpty()) {
                    if (lastChallengeId == null) challengeList.clear()
                    setView()
                } else {
                    if (lastChallengeId == null) challengeList.clear()
                    challengeList.addAll(it)
                    setView()
                }
            }
        })
        // Each banner result makes the pager visible and replaces its adapter. The pages use
        // childFragmentManager, so this fragment owns them.
        exploreViewModel.bannerResponse.observe(this, Observer {
            it?.let {
                val viewPager = view!!.findViewById<ViewPager>(R.id.vpBannerChallenge)
                viewPager.visibility = View.VISIBLE
                viewPager.adapter =
                        SearchBannerPagerAdapter(childFragmentManager, it)
            }
        })
    }

    private fun setView() {
        // Runs after every challenges result, including an empty further page, so the empty text
        // always matches the list.
        if (challengeList.isEmpty()) showNoDataTextView(R.string.no_post_available)
        else hideNoDataTextView()
        challengeAdapter.notifyDataSetChanged()
        // Set after each result, whether or not it was empty.
        isLoadingMore = true
    }


    private fun loadChallenges(showLoader: Boolean) {
        getDeviceData()?.run {
            exploreViewModel.loadChallenges(
                userID,
                userAuthenticationKey,
                membershipTypeID,
                userDeviceID,
                lastChallengeId,
                showLoader
            )
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When this page becomes visible to the user, players in the host activity are stopped.
        // `and` evaluates both sides, but the cast only runs once the whole test passes.
        if ((activity != null) and isVisibleToUser) (activity as HomeActivity).stopAllPlayers()
    }


}
