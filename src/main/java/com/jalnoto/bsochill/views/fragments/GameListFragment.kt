/*
 * Shows the paged grid of games under a toolbar titled "Gaming", whose back arrow pops the back
 * stack. Requests go through GameViewModel, whose loading, error and games LiveData feed the swipe
 * spinner, handleError and gameList. Unlike the post list, paging uses the gameID of the last
 * loaded game as its cursor. Every update redraws the whole adapter.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Game
import com.jalnoto.bsochill.viewModels.GameViewModel
import com.jalnoto.bsochill.views.adapters.GameGridAdapter

class GameListFragment : BaseRecyclerViewFragment() {

    private lateinit var gameViewModel: GameViewModel
    /**
     * Cursor for the next page: null for a first load or refresh, otherwise the gameID of the last
     * game held.
     */
    private var lastGameId: Int? = null
    private val gameList: MutableList<Game> = mutableListOf()
    private val mAdapter by lazy {
        GameGridAdapter(requireActivity(), gameList)
    }

    override fun getLayoutId() = R.layout.fragment_game_list

    override fun bindViews(view:View) {
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel::class.java)
        observeViewModel()
    }

    /**
     * setToolbar runs after loadData and needs the view to exist, because requireView throws
     * otherwise.
     */
    override fun setData() {
        loadData(true)
        setToolbar()
    }

    private fun setToolbar(){
        // Makes the toolbar visible, since this screen's layout relies on it being shown here.
        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        requireView().findViewById<TextView>(R.id.tvTbTitle).text = "Gaming"
       requireView().findViewById<ImageView>(R.id.ivTbSend).visibility=(View.GONE)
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

        // A first load or refresh replaces gameList. A load-more appends, and an empty page at
        // that point leaves the list untouched.
        gameViewModel.gamesList.observe(this, Observer {
            it ?: return@Observer
            if(it.isEmpty()){
                if(lastGameId == null){
                    gameList.clear()
                }
                setView()
            }else{
                if(lastGameId == null){
                    gameList.clear()
                }
                gameList.addAll(it)
                setView()
            }
        })
    }

    private fun setView(){
        if (gameList.isEmpty()) {
            showNoDataTextView("No Games Available")
        } else {
            hideNoDataTextView()
        }
        // Redraws every item, even when a load-more only appended to the end.
        mAdapter.notifyDataSetChanged()
        isLoadingMore = true
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? = null

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> = mAdapter

    override fun pullDownToRefresh() {
        lastGameId = null
        loadData(true)
    }

    override fun loadMoreItems() {
        // Needs at least one game in the list, because last() throws on an empty list.
        lastGameId = gameList.last().gameID
        loadData(false)
    }

    private fun loadData(showLoader: Boolean) {
        // No request is made when getDeviceData() returns null.
        getDeviceData()?.run {
            gameViewModel.getGamesList(lastGameId, userID, userAuthenticationKey, membershipTypeID, userDeviceID, showLoader)
        }
    }
}
