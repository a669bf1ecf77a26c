package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.LeaderBoardModel
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.viewModels.EarningViewModel
import com.jalnoto.bsochill.views.adapters.LeaderBoardAdapter
import kotlinx.android.synthetic.main.fragment_leader_board.*

class LeaderBoardFragment : BaseRecyclerViewFragment() {

    // Passed unchanged with every leaderboard request, and pull-to-refresh resets it to null.
    private var leaderBoardId: Int? = null

    // Null means a first load whose reply replaces the list. Otherwise it is the count already
    // shown, for example 30, and the reply is appended.
    private var lastUserCount: Int? = null

    private val leaderBoardList = mutableListOf<LeaderBoardModel>()

    private val adapter by lazy { LeaderBoardAdapter(requireContext(), leaderBoardList) }

    private lateinit var earningViewModel: EarningViewModel

    override fun getLayoutId() = R.layout.fragment_leader_board

    override fun bindViews(view: View) {
        earningViewModel = ViewModelProviders.of(this).get(EarningViewModel::class.java)
        observeViewModel()
        ivBack.setOnClickListener { fragmentManager?.popBackStackImmediate() }
        llOne.setOnClickListener {
            // A tap before any data arrives does nothing, so it cannot index an empty list.
            if (!leaderBoardList.isNullOrEmpty())
                requireFragmentManager().addSlidingFragmentBackStack(ProfileFragment.newInstance(leaderBoardList[0].userID), "leader profile", R.id.flContainer)
        }
        llTwo.setOnClickListener {
            // The size check keeps index 1 in range. With only one user on the board, tapping the
            // second slot is ignored.
            if (!leaderBoardList.isNullOrEmpty() && leaderBoardList.size >= 2)
                requireFragmentManager().addSlidingFragmentBackStack(ProfileFragment.newInstance(leaderBoardList[1].userID), "leader profile", R.id.flContainer)
        }
        llThree.setOnClickListener {
            if (!leaderBoardList.isNullOrEmpty() && leaderBoardList.size >= 3)
                requireFragmentManager().addSlidingFragmentBackStack(ProfileFragment.newInstance(leaderBoardList[2].userID), "leader profile", R.id.flContainer)
        }
    }

    override fun loadMoreItems() {
        lastUserCount = leaderBoardList.size
        loadLeaderBoard(false)
    }

    override fun setData() {
        loadLeaderBoard(true)
    }

    private fun loadLeaderBoard(showLoader: Boolean) {
        // Without device data no request is sent and the loader is not shown.
        getDeviceData()?.let {
            earningViewModel.getLeaderBoard(
                    lastUserCount, leaderBoardId, it.userID,
                    it.userAuthenticationKey, it.membershipTypeID,
                    it.userDeviceID, showLoader
            )
        }
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(requireContext())

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> = adapter

    override fun pullDownToRefresh() {
        lastUserCount = null
        leaderBoardId = null
        loadLeaderBoard(true)
    }

    private fun observeViewModel() {
        earningViewModel.isLoading.observe(this,
                Observer { if (it!!) showSwipeRefreshLayout() else hideSwipeRefreshLayout() })

        earningViewModel.leaderBoardList.observe(this, Observer {
            // Every non-null reply is applied. An empty reply on a fresh load clears the list and
            // shows the no-data text, while an empty later page leaves the list as it was.
            if (it != null) {
                if (lastUserCount == null)
                    leaderBoardList.clear()
                leaderBoardList.addAll(it)
                setView()
            }
        })
    }

    private fun setView() {
        if (leaderBoardList.isEmpty())
            showNoDataTextView("No Users Available")
        else {
            hideNoDataTextView()
            // The header is refreshed only while the list has entries.
            setUpTopView()
        }
        adapter.notifyDataSetChanged()
        isLoadingMore = true
    }

    // Fills the header with the top three users, points shown in millions
    private fun setUpTopView() {
        appConstraint.visibility = View.VISIBLE
        // minOf keeps the index within the list. With two users only slots 0 and 1 are written,
        // and the third slot keeps whatever it showed before.
        for (i in 0 until minOf(3, leaderBoardList.size)) {
            when (i) {
                0 -> {
                    GlideApp.with(requireContext()).load(leaderBoardList[i].profilePhoto)
                            .apply(getCircularDarkRequestOptions()).into(ivOne)
                    tvNameOne.text = leaderBoardList[i].displayName
                    // Points are divided by a million and formatted to one decimal in the default
                    // locale. For example, 1,234,567 points gives 1.234567, shown as "1.2 M", and
                    // 40,000 points shows "0.0 M".
                    tvPointsOne.text = "${String.format("%.1f", leaderBoardList[i].points / 1000000.0)} M"
                }
                1 -> {
                    GlideApp.with(requireContext()).load(leaderBoardList[i].profilePhoto)
                            .apply(getCircularDarkRequestOptions()).into(ivTwo)
                    tvNameTwo.text = leaderBoardList[i].displayName
                    tvPointsTwo.text = "${String.format("%.1f", leaderBoardList[i].points / 1000000.0)} M"
                }
                2 -> {
                    GlideApp.with(requireContext()).load(leaderBoardList[i].profilePhoto)
                            .apply(getCircularDarkRequestOptions()).into(ivThree)
                    tvNameThree.text = leaderBoardList[i].displayName
                    tvPointsThree.text = "${String.format("%.1f", leaderBoardList[i].points / 1000000.0)} M"
                }
            }
        }
    }
}
