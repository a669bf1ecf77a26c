/*
 * Builds an explore screen from a banner pager with tab indicators, a row of section shortcuts, a
 * popular-games row and a paged grid of latest posts, fed by two view models. Becoming visible
 * triggers loadBanner, which asks ExploreViewModel for banners and the first page of posts. The
 * LiveData observers registered in bindViews then fill the fragment's mutable lists and notify the
 * lazily built adapters that wrap those same lists. The field lastPostId is shared between the
 * request side and the observers: null means a first page or refresh, and otherwise it is the
 * offset where the new page is appended.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.SectionType
import com.jalnoto.bsochill.models.retrofitModels.response.Challenges
import com.jalnoto.bsochill.models.retrofitModels.response.Game
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.utils.addFadingFragmentBackStack
import com.jalnoto.bsochill.viewModels.ExploreViewModel
import com.jalnoto.bsochill.viewModels.GameViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.ChallengeListAdapter
import com.jalnoto.bsochill.views.adapters.LatestGridAdapter
import com.jalnoto.bsochill.views.adapters.PopularGameListAdapter
import com.jalnoto.bsochill.views.adapters.SearchBannerPagerAdapter
import com.jalnoto.bsochill.views.adapters.SectionListAdapter
import kotlin.text.equals

class ExploreFragment : BaseRecyclerViewFragment() {
    private val typesList = mutableListOf<SectionType>()
    private val gameList = mutableListOf<Game>()
    /**
     * Each adapter is built on first use with requireContext(), so it must not be touched before
     * the fragment is attached.
     */
    private val mSectionAdapter by lazy { SectionListAdapter(requireContext(), typesList) }
    private val gameAdapter by lazy {
        PopularGameListAdapter(
            requireContext(),
            gameList
        )
    }
    private val challengeList = mutableListOf<Challenges>()
    private val challengeAdapter by lazy {
        ChallengeListAdapter(
            requireContext(),
            challengeList
        )
    }
    private lateinit var exploreViewModel: ExploreViewModel
    private lateinit var gameViewModel: GameViewModel
    private var isFromChatSearch: Boolean = false
    private var lastChallengeId: Int? = null
    private var lastGameId: Int? = null
    private var currentPage: Int = 0
    /**
     * Stays null for a first page or refresh; otherwise it holds the number of posts already
     * listed when the request was sent.
     */
    private var lastPostId: Int? = null
    private val latestList = mutableListOf<Post>()
    /**
     * The cast keeps the same list instance, so the grid adapter sees every item the channelPosts
     * observer adds to latestList.
     */
    private val mGridAdapter by lazy { LatestGridAdapter(requireContext(), latestList as ArrayList<Post>, 2, null) }
    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return mGridAdapter
    }

    override fun bindViews(view: View) {
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel::class.java)
        this.view!!.findViewById<RecyclerView>(R.id.rvPopularGames).adapter = gameAdapter
        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)
        observeViewModel()
        // isFromChatSearch is read when the click happens, so the search screen gets the value
        // setData took from the arguments.
        this.view!!.findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            requireFragmentManager().addFadingFragmentBackStack(
                SearchFragment.newInstance(isFromChatSearch),
                getString(R.string.search),
                R.id.flContainer
            )
        }
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_explore
    }

    override fun loadMoreItems() {
        // The current count serves as the offset. For example, with 20 posts listed the request
        // starts at 20, and setView later reports the rows inserted from position 20.
        lastPostId = latestList.size
        loadLatestData(false)
    }

    override fun pullDownToRefresh() {
        // Clearing the offset makes the reply replace the list rather than extend it.
        lastPostId = null
        loadLatestData(true)
    }

    override fun setData() {
        arguments?.let {
            // Reads back the flag that newInstance stored, so it is also restored when the
            // fragment is recreated from its arguments.
            isFromChatSearch = it.getBoolean(IS_FROM_CHAT_SEARCH)
        }

        view!!.findViewById<RecyclerView>(R.id.rvSections).adapter = mSectionAdapter
    }

    private fun loadBanner() {
        // When no device data is available, neither banners nor posts are requested.
        getDeviceData()?.let {
            exploreViewModel.exploreHome(
                it.userID,
                1,
                it.userAuthenticationKey,
                it.membershipTypeID,
                it.userDeviceID
            )
            // Resetting the offset makes the channel-post observer treat the reply as a fresh
            // first page: it clears the list and sends a full data-set change.
            lastPostId = null
            // The loading indicator flag is passed as true only when no posts are listed yet, so a
            // reload over existing posts is sent with false.
            loadLatestData(latestList.isEmpty())
        }
    }

    private fun loadPopularGames() {
        getDeviceData()?.let {
            gameViewModel.getGamesList(
                lastGameId,
                it.userID,
                it.userAuthenticationKey,
                it.membershipTypeID,
                it.userDeviceID,
                false
            )
        }
    }

    private fun loadChallenges(isLoading: Boolean) {
        getDeviceData()?.let {
            exploreViewModel.loadChallenges(
                it.userID,
                it.userAuthenticationKey,
                it.membershipTypeID,
                it.userDeviceID,
                lastChallengeId,
                isLoading
            )
        }
    }

    private fun loadLatestData(isLoading: Boolean) {
        getDeviceData()?.let {
            exploreViewModel.getChannelPosts(
                lastPostId,
                0,
                it.userID,
                it.userAuthenticationKey,
                it.membershipTypeID,
                it.userDeviceID,
                isLoading
            )
        }
    }

    private fun observeViewModel() {
        exploreViewModel.bannerResponse.observe(this, Observer { bannerList ->
            if (bannerList != null) {
                // The trending title is only ever switched from GONE to VISIBLE here, and only
                // once some banners have arrived.
                if (!bannerList.isNullOrEmpty() && view!!.findViewById<TextView>(R.id.tvTrendingTitle).visibility == View.GONE) {
                    view!!.findViewById<TextView>(R.id.tvTrendingTitle).visibility = View.VISIBLE
                }

                view!!.findViewById<ViewPager>(R.id.vpBanner).apply {
                    visibility = View.VISIBLE
                    // A new pager adapter is set for every banner emission, using the child
                    // fragment manager so its pages are managed by this fragment.
                    adapter = SearchBannerPagerAdapter(childFragmentManager, bannerList)
                    // setupWithViewPager creates the tabs, so it must run before
                    // setUpIndicatorView, which replaces each tab's view.
                    view!!.findViewById<TabLayout>(R.id.tlIndicator).setupWithViewPager(this)
                }
                if (view!!.findViewById<RecyclerView>(R.id.rvSections).visibility == View.GONE && !"BsoChill".equals(
                        "GoGoGaming",
                        true
                    )
                ) {
                    view!!.findViewById<RecyclerView>(R.id.rvSections).visibility = View.VISIBLE
                    // Clearing first keeps the three sections (ids 4, 2 and 1) from being
                    // duplicated if this block runs again.
                    typesList.clear()
                    typesList.addAll(
                        mutableListOf(
                            SectionType(4, R.drawable.gaming, getString(R.string.gaming)),
                            SectionType(2, R.drawable.rewards, getString(R.string.rewards)),
                            SectionType(1, R.drawable.leaderboard, getString(R.string.top_users))
                        )
                    )
                    mSectionAdapter.notifyDataSetChanged()
                }
                setUpIndicatorView()
                autoScroll()
            }
        })

        // Both view models drive the same swipe-refresh indicator, so whichever reports last
        // decides whether it shows.
        exploreViewModel.isLoading.observe(this, Observer {
            it?.let {
                if (it) {
                    showSwipeRefreshLayout()
                } else {
                    hideSwipeRefreshLayout()
                }
            }
        })

        // Errors reported by either view model go to the same handleError call.
        exploreViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
            }
        })

        exploreViewModel.channelPosts.observe(this, Observer {
            it?.let {
                // An empty first page or refresh empties the list; either empty page goes through
                // setView so the no-data text appears when nothing is listed.
                if (it.isNullOrEmpty()) {
                    if (lastPostId == null) {
                        latestList.clear()
                    }
                    setView()
                } else {
                    // The challenges title becomes visible on the first non-empty page of posts.
                    if (view!!.findViewById<TextView>(R.id.tvChallengesTitle).visibility == View.GONE) {
                        view!!.findViewById<TextView>(R.id.tvChallengesTitle).visibility =
                            View.VISIBLE
                    }
                    // Only a first page or refresh replaces the list; later pages are appended
                    // after the posts already held.
                    if (lastPostId == null) {
                        latestList.clear()
                    }

                    latestList.addAll(it)
                    setView()
                }
            }
        })

        gameViewModel.isLoading.observe(this, Observer { it ->
            it?.let {
                if (it) {
                    showSwipeRefreshLayout()
                } else {
                    hideSwipeRefreshLayout()
                }
            }
        })

        gameViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
            }
        })

        gameViewModel.gamesList.observe(this, Observer {
            it?.let {
                // An empty games reply leaves gameList as it was, and setGameView then decides
                // visibility from whatever the list already holds.
                if (it.isNullOrEmpty()) {
                    setGameView()
                } else {
                    if (lastGameId == null) {
                        gameList.clear()
                    }
                    if (it.size <= 5) {
                        gameList.addAll(it)
                    } else {
                        for (index in 0..5) {
                            gameList.add(it[index])

                        }

                    }
                    setGameView()
                }
            }
        })
    }

    private fun autoScroll() {
    }

    /**
     * Inflates a fresh tab_indicator view for each index and sets it as the custom view of the
     * matching tab; getTabAt returns null where no tab exists, and the safe call skips those
     * indices.
     */
    private fun setUpIndicatorView() {
        val layoutInflater =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var child: View? = null

        val pagerAdapter = view!!.findViewById<ViewPager>(R.id.vpBanner).adapter

        pagerAdapter?.let {
            for (i in 0..it.count) {
                child = layoutInflater.inflate(R.layout.tab_indicator, null)
                view!!.findViewById<TabLayout>(R.id.tlIndicator).getTabAt(i)?.customView = child
            }
        }
    }

    /**
     * Chooses between the no-data text and the grid from the list's contents, then notifies the
     * adapter either fully or only for the appended range, depending on whether an offset was set.
     */
    private fun setView() {
        if (latestList.isNullOrEmpty()) {
            showNoDataTextView(R.string.no_post_available)
        } else {
            hideNoDataTextView()
        }
        if (lastPostId == null) {
            mGridAdapter.notifyDataSetChanged()
        } else {
            // Reports the rows inserted from the offset where the new page was appended, leaving
            // earlier cells alone.
            mGridAdapter.notifyItemRangeInserted(lastPostId!!, latestList.size - lastPostId!!)
        }
        // Sets the base class's isLoadingMore flag after every page is shown, whether that page
        // was empty or not.
        isLoadingMore = true
    }

    /**
     * The no-data text here is the same one setView drives, so whichever list updates last decides
     * whether it shows. An empty games list also hides the games row and its title.
     */
    private fun setGameView() {
        if (gameList.isNullOrEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.rvPopularGames).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvPopularGames).visibility = View.GONE
            showNoDataTextView(R.string.no_post_available)
        } else {
            view!!.findViewById<RecyclerView>(R.id.rvPopularGames).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvPopularGames).visibility = View.VISIBLE
            hideNoDataTextView()
        }
        if (lastGameId == null) {
            gameAdapter.notifyDataSetChanged()
        } else {
            gameAdapter.notifyItemRangeChanged(lastGameId!!, gameList.size)
        }
    }

    /**
     * Each time the fragment becomes visible, it stops the host's players and reloads the banners
     * and latest posts. The host must be a HomeActivity, because the cast throws otherwise.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (activity != null && isVisibleToUser) {
            (activity as HomeActivity).stopAllPlayers()
            loadBanner()
            if ("BsoChill" == "GoGoGaming") {
                loadPopularGames()
            }
        }
    }

    /**
     * Expands the app bar with animation and smoothly scrolls the main list back to its first
     * item.
     */
    fun scrollToTop() {
        view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }

    companion object {
        private const val IS_FROM_CHAT_SEARCH = "isFromChatSearch"
        /**
         * The flag is stored in the arguments Bundle rather than in a field, so it outlives
         * recreation and is picked up again by setData.
         */
        fun newInstance(isFromChatSearch: Boolean): ExploreFragment {
            val fragment = ExploreFragment()
            val args = Bundle()
            args.putBoolean(IS_FROM_CHAT_SEARCH, isFromChatSearch)
            fragment.arguments = args
            return fragment
        }
    }
}
