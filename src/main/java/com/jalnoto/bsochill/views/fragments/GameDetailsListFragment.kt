/*
 * Shows a paged, pull-to-refresh grid of posts for one game. The game id travels in the fragment
 * arguments and is read in bindViews. Every request goes through GameViewModel, and its LiveData
 * outputs drive the swipe spinner, error handling and the shared gameDetailList that the adapter
 * displays. For paging, the current list size is passed as lastGameId, and null means the first
 * page.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.viewModels.GameViewModel
import com.jalnoto.bsochill.views.adapters.LatestGridAdapter

class GameDetailsListFragment : BaseRecyclerViewFragment() {

    companion object {
        /**
         * Stores the id under "gameId", the same key bindViews reads back.
         */
        fun newInstance(gameId: Int): GameDetailsListFragment{
            val fragment = GameDetailsListFragment()
            val bundle = Bundle()
            bundle.putInt("gameId", gameId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var gameViewModel: GameViewModel
    /**
     * Paging offset: null for a first load or refresh, otherwise the list size at the moment the
     * next page was requested.
     */
    private var lastGameId: Int? = null
    private var gameId: Int? = null
    private val gameDetailList = ArrayList<Post>()
    /**
     * Lazy, so the adapter captures gameId as it stands at first access; if it is touched before
     * bindViews has read the arguments, it gets null.
     */
    private val mGameDetailsAdapter by lazy {
        LatestGridAdapter(requireActivity(), gameDetailList, 17,gameId)
    }

    override fun getLayoutId() = R.layout.fragment_home_latest

    override fun bindViews(view:View) {
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel::class.java)
        observeViewModel()
        // Null when the fragment has no arguments; if arguments exist but lack "gameId",
        // Bundle.getInt yields 0.
        gameId = arguments?.getInt("gameId")

    }

    override fun setData() {
        loadData(true)
    }

    private fun observeViewModel() {
        gameViewModel.isLoading.observe(this, Observer {
            it ?: return@Observer
            if (it)
                showSwipeRefreshLayout()
            else
                hideSwipeRefreshLayout()
        })

        gameViewModel.checkResponse.observe(this, Observer {
            it ?: return@Observer
            handleError(it)
        })


        gameViewModel.gameDetailsList.observe(this, Observer {
            it ?: return@Observer
            // An empty page clears the list on a first load or refresh, otherwise leaves the loaded
            // posts in place, then refreshes the empty-state text and the adapter.
            if(it.isEmpty()){
                if(lastGameId == null){
                    gameDetailList.clear()
                }
                setView()
            }else{
                if(lastGameId == null){
                    gameDetailList.clear()
                }
                gameDetailList.addAll(it)
                setView()
            }
        })
    }

    private fun loadData(showLoader: Boolean){
        // Nothing is requested when gameId or the device data is missing, so the list stays as it
        // is.
        gameId?.let {id->
            getDeviceData()?.run{
                gameViewModel.getDetailsGamesList(id, lastGameId, userID, userAuthenticationKey, membershipTypeID, userDeviceID, showLoader)
            }
        }

    }

    private fun setView(){
        if (gameDetailList.isEmpty()) {
            showNoDataTextView("No Posts Available")
        } else {
            hideNoDataTextView()
        }
        // On load-more only the new tail is announced: with 20 posts held and 10 returned,
        // lastGameId is 20 and items 20 to 29 are inserted, while an empty page gives a count of
        // 0. A null offset redraws everything instead.
        lastGameId?.let {
            mGameDetailsAdapter.notifyItemRangeInserted(it, gameDetailList.size - it)
        }?:run{
            mGameDetailsAdapter.notifyDataSetChanged()
        }

        // Set after every response, whether the page had posts or not.
        isLoadingMore = true
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return mGameDetailsAdapter
    }

    override fun pullDownToRefresh() {
        lastGameId = null
        loadData(true)
    }

    override fun loadMoreItems() {
        // Uses the count rather than an id, so the next request starts after the posts already
        // held.
        lastGameId = gameDetailList.size
        loadData(false)
    }


}
