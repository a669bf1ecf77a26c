package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.fragments.QBChatsListFragment
import com.jalnoto.bsochill.models.appModels.GetLikeResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.models.retrofitModels.response.UsersByUnreadPosts
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.viewModels.ChannelViewModel
import com.jalnoto.bsochill.viewModels.FollowingsViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.adapters.FollowingWhatsNewListAdapter
import com.jalnoto.bsochill.views.adapters.WhatsNewListAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WhatsNewFragment : BaseRecyclerViewFragment() {

    override fun loadMoreItems() {
        // The offset sent to the server is the count already held, so with 20 posts loaded the
        // next page starts at 20. A null offset means a first page, which replaces the list.
        lastPostIdOfDiscover = followingList.size
        loadDiscoverData(false)
    }

    fun loadMoreItemsOfWhatsNew() {
        lastPostID = followingsUserList.size
        loadFollowings(false)
    }

    private lateinit var followingsViewModel: FollowingsViewModel
    private lateinit var channelsViewModel: ChannelViewModel
    private var lastPostID: Int? = null
    private var lastPostIdOfDiscover: Int? = null

    private val followingsUserList = ArrayList<UsersByUnreadPosts>()
    private val followingList = ArrayList<Post>()

    private var isFromNotification: Boolean? = false
    private var notificationType: Int? = 0
    private var chatDialogId: String? = ""

    private val whatsNewListAdapter: WhatsNewListAdapter by lazy { WhatsNewListAdapter(requireContext(), followingsUserList) }
    private val followingWhatsNewListAdapter: FollowingWhatsNewListAdapter by lazy { FollowingWhatsNewListAdapter(requireContext(), followingList, 2, null) }


    override fun setData() {
        Log.e("Fragment:", "onCreate")

        if (arguments != null) {
            isFromNotification = arguments?.getBoolean("isFromNotification")
            notificationType = arguments?.getInt("notificationType")
            chatDialogId = arguments?.getString("chat_dialog_id")
            // newInstance never puts "chat_dialog_id", so this branch runs only when a caller adds
            // it to the arguments.
            if (chatDialogId != null && !chatDialogId!!.equals("", ignoreCase = true)) {
                requireFragmentManager().addSlidingFragmentBackStack(
                        QBChatsListFragment(),
                        "Chat List Fragment",
                        R.id.flContainer
                )
            }
        }

        // This is never null here. It starts false, and getBoolean returns false when the key is
        // absent.
        if (isFromNotification!!) {
            // Both this check and the dialog-id check can push a chat list. Each one that holds
            // adds its own fragment.
            if (notificationType == 5 || notificationType == 6) {

                requireFragmentManager().addSlidingFragmentBackStack(
                        QBChatsListFragment(),
                        "Chat List Fragment",
                        R.id.flContainer
                )
            }
        }


        view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)
        val recyclerView2 = view!!.findViewById<RecyclerView>(R.id.recyclerViewTop)
        recyclerView2?.smoothScrollToPosition(0)

        // Both lists load before their adapters are attached. Results land in the backing lists,
        // which the adapters share.
        loadFollowings(true)
        loadDiscoverData(true)

        view!!.findViewById<RecyclerView>(R.id.recyclerViewTop).adapter = whatsNewListAdapter
        // Loads the next page of the top list when it is scrolled horizontally near its end
        view!!.findViewById<RecyclerView>(R.id.recyclerViewTop)?.run {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only forward horizontal scrolls count. Scrolling back or a zero dx never
                    // pages.
                    if (dx > 0) {
                        visibleItemCount = recyclerView.childCount
                        totalItemCount = recyclerView.layoutManager!!.itemCount
                        // StaggeredGridLayoutManager is checked first. GridLayoutManager extends
                        // LinearLayoutManager, so grids take the linear branch.
                        pastVisibleItem = when (layoutManager) {
                            is StaggeredGridLayoutManager -> {
                                (layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null)[0]
                            }
                            is LinearLayoutManager -> {
                                (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                            }
                            else -> {
                                (layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                            }
                        }
                        if (isLoadingMore) {
                            // With 4 children visible, the first at position 10 and itemThreshold
                            // 2, 4 + 10 + 2 = 16 reaches a total of 16 and triggers the next page.
                            if (visibleItemCount + pastVisibleItem + itemThreshold >= totalItemCount) {
                                // This is cleared before the request so later scroll events don't
                                // fire duplicate loads. setView sets it again only once a
                                // non-empty page arrives.
                                isLoadingMore = false
                                loadMoreItemsOfWhatsNew()
                            }
                        }
                    }
                }
            })
        }
        view!!.findViewById<TextView>(R.id.tvPlayAll).setOnClickListener {
            val intent = Intent(requireContext(), PostDetailsActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("channelId", 3)
            bundle.putInt("type", 18)
            intent.putExtra("dataBundle", bundle)
            startActivity(intent)
        }

        view!!.findViewById<TextView>(R.id.tvSeeAll).setOnClickListener {
            requireFragmentManager().addSlidingFragmentBackStack(
                    FollowingsFragment(),
                    getString(R.string.followings_fragment),
                    R.id.flContainer
            )
        }
    }

    private fun loadFollowings(showLoader: Boolean) {
        // With no deviceData, nothing is requested and the list stays as it is.
        deviceData?.let {
            followingsViewModel.getUsersByUnreadPosts(
                    it.userID,
                    it.userAuthenticationKey,
                    it.membershipTypeID,
                    it.userDeviceID,
                    lastPostID,
                    showLoader
            )
        }
    }

    private fun loadDiscoverData(showLoader: Boolean) {
        deviceData?.let {
            channelsViewModel.getChannelPosts(
                    lastPostIdOfDiscover,
                    3, it.userID,
                    it.userAuthenticationKey,
                    it.membershipTypeID,
                    it.userDeviceID,
                    showLoader
            )
        }
    }

    private fun observeViewModel() {

        followingsViewModel.checkResponse.observe(
                viewLifecycleOwner,
                Observer<PojoCheckResponse> { it ->
                    it?.let {
                        handleError(it)
                        // The value is reset so one error is handled once and not replayed when
                        // the observer attaches again.
                        followingsViewModel.checkResponse.value = null
                    }
                }
        )

        followingsViewModel.usersResponse.observe(
                viewLifecycleOwner,
                Observer<List<UsersByUnreadPosts>> { it ->
                    if(it != null) {
                        // A null offset marks a fresh load from refresh, resume or the first call,
                        // so old rows are dropped. Otherwise the page is appended.
                        if (lastPostID == null)
                            followingsUserList.clear()
                        followingsUserList.addAll(it)
                        setView()
                    }
                }
        )


        channelsViewModel.isLoading.observe(this, Observer { it ->
            if (it != null) {
                if (it)
                    showSwipeRefreshLayout()
                else
                    hideSwipeRefreshLayout()
            }
        })

        channelsViewModel.checkResponse
                .observe(viewLifecycleOwner, Observer<PojoCheckResponse> { it ->
                    it?.let {
                        handleError(it)
                        channelsViewModel.checkResponse.value = null
                    }
                })

        channelsViewModel.channelPosts.observe(
                this,
                Observer<List<Post>> { it ->
                    if (it != null) {

                        // An empty page keeps what is already shown. The empty message appears
                        // only when nothing was ever loaded.
                        if (it.isEmpty()) {
                            if (followingList.isEmpty()) {
                                setViewForDiscover()
                            }
                        } else {
                            // As with the top list, a null offset replaces the discover list and a
                            // set offset appends to it.
                            if (lastPostIdOfDiscover == null)
                                followingList.clear()
                            followingList.addAll(it)
                            setViewForDiscover()
                        }
                    }
                })
    }

    private fun setViewForDiscover() {
        if (followingList.isEmpty()) {
            showNoDataTextView(getString(R.string.no_post_available))
        } else {
            isLoadingMore = true
            hideNoDataTextView()
        }

        view!!.findViewById<RelativeLayout>(R.id.rlFollowing).visibility = View.VISIBLE
        // A fresh load redraws everything. A later page notifies from the offset where the new
        // posts begin.
        if (lastPostIdOfDiscover == null)
            followingWhatsNewListAdapter.notifyDataSetChanged()
        else
            followingWhatsNewListAdapter.notifyItemRangeInserted(lastPostIdOfDiscover!!, followingList.size - lastPostIdOfDiscover!!)
    }

    private fun setView() {
        if (followingsUserList.isEmpty()) {
            view!!.findViewById<TextView>(R.id.topTVNoData).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.topTVNoData).text = getString(R.string.you_catch_all)
            view!!.findViewById<RecyclerView>(R.id.recyclerViewTop).visibility = View.GONE
        } else {
            isLoadingMore = true
            hideNoDataTextView()
            view!!.findViewById<RecyclerView>(R.id.recyclerViewTop).visibility = View.VISIBLE
        }
        view!!.findViewById<View>(R.id.viewWhatsNew).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.rlWhatsNew).visibility = View.VISIBLE
        // The stored offset is the old list size, so notifying starts at the first appended user.
        if (lastPostID == null)
            whatsNewListAdapter.notifyDataSetChanged()
        else
            whatsNewListAdapter.notifyItemRangeInserted(lastPostID!!, followingsUserList.size - lastPostID!!)
    }

    private fun bindViews() {
        followingsViewModel = ViewModelProviders.of(this).get(FollowingsViewModel::class.java)
        channelsViewModel = ViewModelProviders.of(this).get(ChannelViewModel::class.java)
        // Observers need the view models assigned just above, because both are lateinit.
        observeViewModel()

        view!!.findViewById<ImageView>(R.id.ivRewards).setOnClickListener {
            requireFragmentManager().addSlidingFragmentBackStack(
                    WalletNewFragment(),
                    getString(R.string.wallet_fragment),
                    R.id.flContainer
            )
        }
        view!!.findViewById<ImageView>(R.id.ivNotification).setOnClickListener {
            requireFragmentManager().addSlidingFragmentBackStack(
                    NotificationFragment(),
                    getString(R.string.notifications),
                    R.id.flContainer
            )
        }
        view!!.findViewById<ImageView>(R.id.ivInvite).setOnClickListener {
            (requireActivity() as BaseAppCompatActivity).shareBSoChill()
        }
        view!!.findViewById<ImageView>(R.id.ivHomeLogo).setOnClickListener {
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Players stop each time this page becomes visible, and only when it is hosted by
        // HomeActivity.
        if (activity != null && isVisibleToUser) {
            if (activity is HomeActivity)
                (activity as HomeActivity).stopAllPlayers()
        }
    }

    /**
     * Both offsets are reset before loading, so each list is replaced rather than appended.
     */
    fun scrollToTop() {
        lastPostID = null
        loadFollowings(true)
        view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewTop).smoothScrollToPosition(0)

        lastPostIdOfDiscover = null
        loadDiscoverData(true)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
    }


    override fun onResume() {
        super.onResume()
        // Returning to the fragment reloads the first page of the top list without a loader and
        // replaces its contents.
        lastPostID = null
        loadFollowings(false)
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {

        return followingWhatsNewListAdapter
    }

    override fun pullDownToRefresh() {
        lastPostID = null
        loadFollowings(true)

        lastPostIdOfDiscover = null
        loadDiscoverData(true)

        view!!.findViewById<RecyclerView>(R.id.recyclerViewTop).smoothScrollToPosition(0)

        view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_whatsnew
    }

    override fun bindViews(view: View) {
        bindViews()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration in onAttach is paired with onDetach, so events can arrive while the view is
        // gone. onEvent touches only the list and adapter.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Events whose position is out of followingList or names another post are ignored. The
     * branches run in order of precedence: comment, then like, then view.
     */
    @Subscribe
    fun onEvent(event: GetLikeResponse) {
        if (event.position !in followingList.indices ||
            event.post.postID != followingList[event.position].postID) return
        if (event.isCommentPerformed) {

            followingList[event.position].comments += 1
        } else if (event.isLikePerformed) {

            // The event's post holds the new favourite state. The count moves by exactly one
            // toward it.
            if (event.post.isFavorited) {
                followingList[event.position].isFavorited = true
                followingList[event.position].favorites += 1
            } else {
                followingList[event.position].isFavorited = false
                followingList[event.position].favorites -= 1
            }
        } else {

            followingList[event.position].views += 1
        }
        // A full redraw is used, though only one row changed.
        followingWhatsNewListAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Callers that need to open a chat dialog must add "chat_dialog_id" to the arguments
         * themselves.
         */
        fun newInstance(isFromNotification: Boolean, notificationType: Int): WhatsNewFragment {
            val args = Bundle()
            args.putBoolean("isFromNotification", isFromNotification)
            args.putInt("notificationType", notificationType)
            val fragment = WhatsNewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
