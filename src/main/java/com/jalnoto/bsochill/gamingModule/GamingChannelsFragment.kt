/*
 * Shows game channels one at a time in a RecyclerView, with PagerSnapHelper and a
 * NonScrollLayoutManager. It moves between items only through swipe gestures or the adapter's
 * ChannelNavListener, and pauses the current player before each move. Data comes from
 * GameViewModel.getGamesList. The gamesList observer appends the results to channelList, and
 * setView then notifies the adapter either fully or for just the inserted range. gameViewModel
 * must be set by bindViews before setData, any swipe or any load reads it. Lifecycle callbacks
 * stop, resume or release the player at the visible position.
 */
package com.jalnoto.bsochill.gamingModule

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Game
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.viewModels.GameViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.customViews.storyView.MyTouchListener
import com.jalnoto.bsochill.views.customViews.storyView.NonScrollLayoutManager
import com.jalnoto.bsochill.views.fragments.BaseRecyclerViewFragment
import com.jalnoto.bsochill.views.fragments.WalletNewFragment
import com.jalnoto.bsochill.views.viewInterfaces.ChannelNavListener
import com.jalnoto.bsochill.views.viewInterfaces.LoadMoreInterface
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback
import kotlinx.android.synthetic.main.fragment_channel_game.view.*

class GamingChannelsFragment : BaseRecyclerViewFragment() {

    // Assigned once, in bindViews; reading it before then throws because it is lateinit.
    lateinit var gameViewModel: GameViewModel

    // Null means the first page, so the observer replaces channelList and setView calls
    // notifyDataSetChanged. Otherwise it holds the list size when more items were requested, and
    // it serves both as the paging value and as the insertion start. Example: with 10 items it is
    // set to 10; if 5 more arrive, the adapter gets notifyItemRangeInserted(10, 5).
    var lastGameId: Int? = null

    override fun loadMoreItems() {
    }

    // Index of the item whose player is paused or resumed; only requestPrevStory and
    // requestNextStory change it.
    private var currentItem = 0

    override fun pullDownToRefresh() {
    }

    override fun getLayoutId() = R.layout.fragment_channel_game

    // The adapter is built with this list, so every change here must be followed by an adapter
    // notification, as setView does.
    val channelList = mutableListOf<Game>()

    private lateinit var set: AnimatorSet


    // Lazy, so requireContext is only called after the fragment is attached.
    private val linearLayoutManager: NonScrollLayoutManager by lazy {
        NonScrollLayoutManager(requireContext())
    }

    private val channelAdapter: GameChannelsListAdapter by lazy {
        GameChannelsListAdapter(requireContext(), channelList).apply {
            channelNavListener = channelNavValue
            loadMoreInterface = object : LoadMoreInterface {
                override fun loadMoreItems() {
                    // isLoadingMore is cleared here and set again in setView, so only one page
                    // request is in flight at a time.
                    if (isLoadingMore) {
                        isLoadingMore = false
                        lastGameId = channelList.size
                        // Passes false for loader, where the first load in setData passes true.
                        loadData(false)
                    }
                }

            }
        }
    }

    // Handed to WalletNewFragment, so that it can restart the current item's player when it calls
    // resumePlay.
    private val videoPlayCallback = object : VideoPlayCallback {
        override fun resumePlay() {
            channelAdapter.resumePlayer(currentItem)
        }
    }

    val channelNavValue = object : ChannelNavListener {
        override fun moveToPreviousChannel(position: Int) {
            // Comparing with false also blocks navigation while isLoading is still null.
            if (gameViewModel.isLoading.value == false) {
                if (position <= 0) return
                initPlayerState()
                requestPrevStory()
            }
        }

        override fun moveToNextChannel(position: Int) {
            if (gameViewModel.isLoading.value == false) {
                // Stops at the last item. With an empty list, size - 1 is -1, so the guard does
                // not match.
                if (position == channelList.size - 1) return
                initPlayerState()
                requestNextStory()
            }
        }

    }


    // Being a getter, every read builds a new MyTouchListener.
    private val recyclerTouchListener: MyTouchListener get() {
        val listener: MyTouchListener.OnTouchActionListener = object : MyTouchListener.OnTouchActionListener {
            override fun onLeftSwipe(view: View?, position: Int) {
                if (gameViewModel.isLoading.value == false) {
                    if (position == channelList.size - 1) return
                    initPlayerState()
                    requestNextStory()
                }

            }

            override fun onRightSwipe(view: View?, position: Int) {
                if (gameViewModel.isLoading.value == false) {
                    if (position <= 0) return
                    initPlayerState()
                    requestPrevStory()
                }
            }
        }
        // The view must exist when this is read. It is read in setData.
        return MyTouchListener(requireContext(), view!!.recyclerView, listener)
    }

    fun initPlayerState() {
        channelAdapter.pausePlayer(currentItem)
    }

    /**
     * Displays previous story i.e. if the platform user is on Story 3, it will show Story 2
     */
    fun requestPrevStory() {
        // Starts from the fully visible item rather than currentItem. When none is fully visible
        // this is -1, so previous is -2 and nothing moves.
        val currentPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        val previous = currentPosition - 1
        if (previous >= 0) {
            currentItem = previous
            linearLayoutManager.scrollToPosition(currentItem)
            channelAdapter.notifyItemChanged(currentItem)
        }

    }

    /**
     * Displays next story i.e. if the platform user is on Story 3, it will show Story 4
     */
    fun requestNextStory() {
        // With no fully visible item, -1 + 1 gives 0, so a non-empty list scrolls to the first
        // item.
        val currentPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        val next = currentPosition + 1
        if (next < channelList.size) {
            currentItem = next
            linearLayoutManager.scrollToPosition(currentItem)
            // Rebinds the new current item so the adapter can set up its content.
            channelAdapter.notifyItemChanged(currentItem)

        }
    }

    // Stays false until the first onResume that passes every check, so that first pass only sets
    // it and does not resume the player.
    private var storiesLoaded = false


    override fun setData() {
        setToolbar()
        disableRefreshLayout()
        view!!.apply {
            // With no item animator, notifyItemChanged rebinds without a change animation.
            recyclerView.itemAnimator = null
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = channelAdapter
            recyclerView.addOnItemTouchListener(recyclerTouchListener)
        }
        // Makes flings settle on a single item.
        PagerSnapHelper().attachToRecyclerView(view!!.recyclerView)
        loadData(true)

    }


    private fun setToolbar() {
        view!!.tvTitle.text = getString(R.string.games)
        // Loads the flip animator and runs it once on the rewards icon.
        set = AnimatorInflater.loadAnimator(requireContext(), R.anim.flip) as AnimatorSet
        set.setTarget(view!!.ivRewards)
        set.start()
        view!!.ivRewards.setOnClickListener {
            // Stops the player before the wallet opens; the wallet can restart it through
            // videoPlayCallback.
            channelAdapter.stopPlayer(currentItem)
            requireFragmentManager()
                .addSlidingFragmentBackStack(WalletNewFragment().apply {
                    videoCallback = videoPlayCallback
                }, getString(R.string.wallet_fragment), R.id.flContainer)
        }
        view!!.ivBack.setOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
    }

    fun loadData(loader: Boolean) {
        // When getDeviceData returns null, no request is made.
        getDeviceData()?.let {
            gameViewModel.getGamesList(
                lastGameId, it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID, loader)
        }
    }


    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager {
        return linearLayoutManager
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return channelAdapter
    }


    override fun bindViews(view: View) {
        // The guard keeps a second bindViews from registering the observers again. The observers
        // use the fragment as their lifecycle owner.
        if (!::gameViewModel.isInitialized) {
            gameViewModel = ViewModelProviders.of(this).get(GameViewModel::class.java)
            observeViewModel()
        }

    }

    private fun observeViewModel() {
        gameViewModel.isLoading.observe(this, Observer {
            it?.let {
                if (it) {
                    // The loading state drives the refresh indicator, even though setData disables
                    // pull-to-refresh.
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
                // An empty page still goes through setView, so isLoadingMore is set to true again
                // and the no-data text is updated.
                if (it.isEmpty()) {
                    setView()
                } else {
                    // Only the first page clears the list; later pages append.
                    if (lastGameId == null) {
                        channelList.clear()
                    }
                    channelList.addAll(it)
                    setView()
                }
            }
        })
    }

    private fun setView() {

        if (channelList.isEmpty()) {
            showNoDataTextView(getString(R.string.no_channels_available))
        } else {
            hideNoDataTextView()
        }
        if (lastGameId == null) {
            channelAdapter.notifyDataSetChanged()
        } else {
            // The range starts at the old size and counts only the new items.
            channelAdapter.notifyItemRangeInserted(lastGameId!!, channelList.size - lastGameId!!)
        }
        // Re-enables the adapter's load-more trigger after each response.
        isLoadingMore = true
    }

    override fun onStop() {
        super.onStop()
        // The first visible position is -1 when no item is laid out, so the player is only touched
        // for a real item. It is only stopped, so onResume can play it again; onDestroyView
        // releases it.
        if (linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
            channelAdapter.stopPlayer(linearLayoutManager.findFirstVisibleItemPosition())
        }

    }

    override fun onPause() {
        super.onPause()
        // Same stop as in onStop, so the player halts as soon as the fragment is paused.
        if (linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
            channelAdapter.stopPlayer(linearLayoutManager.findFirstVisibleItemPosition())
        }

    }

    override fun onResume() {
        super.onResume()
        // The player is resumed only when the host is HomeActivity, its pagerItem is 1 and the
        // activity back stack is not empty.
        if (requireActivity() is HomeActivity) {
            if ((requireActivity() as HomeActivity).pagerItem == 1) {
                val fm = requireActivity().supportFragmentManager
                if (fm.backStackEntryCount != 0) {
                    if (storiesLoaded && linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
                        channelAdapter.resumePlayer(linearLayoutManager.findFirstVisibleItemPosition())
                    }
                    storiesLoaded = true
                }
            }
        }
    }

    override fun onDestroyView() {
        val position = linearLayoutManager.findFirstVisibleItemPosition()
        // NO_POSITION is -1, the same value the earlier checks exclude with >= 0.
        if (position != RecyclerView.NO_POSITION) {
            channelAdapter.releasePlayer(position)
        }
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can be called before the fragment is attached; the activity check skips the player
        // calls until then.
        if (activity != null) {
            if (isVisibleToUser) {
                channelAdapter.resumePlayer(currentItem)

                // Rebinds the current item after its player is resumed.
                channelAdapter.notifyItemChanged(currentItem)
            } else {
                channelAdapter.stopPlayer(currentItem)
            }
        }
    }


}
