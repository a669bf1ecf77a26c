/*
 * Shows one profile's posts in a two-column staggered grid. It loads them through HomeViewModel,
 * choosing the request by the type argument, and takes the answers through LiveData observers. The
 * observers either replace or extend commonPostList and then notify the adapter. Event-bus
 * handlers patch single entries in the same list. lastPostId is shared paging state: null means
 * the next answer replaces the list; a number is both the request offset and the index where new
 * rows are inserted.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.GetLikeResponse
import com.jalnoto.bsochill.models.appModels.PojoUpdatePostAction
import com.jalnoto.bsochill.models.retrofitModels.response.Post
import com.jalnoto.bsochill.viewModels.HomeViewModel
import com.jalnoto.bsochill.views.adapters.LatestGridAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * A simple [Fragment] subclass.
 * Use the [ProfilePagerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
@Suppress("DEPRECATION")
class ProfilePagerFragment : BaseRecyclerViewFragment() {

    /**
     * Every LatestGridAdapter built here is given this list. All changes are made to it in place
     * and are followed by a notify call on mAdapter.
     */
    private val commonPostList: ArrayList<Post> = arrayListOf()
    private val layoutManager by lazy { StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) }
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var homeViewModel: HomeViewModel
    /**
     * Set to null on every first-page load. loadMoreItems sets it to the current list size before
     * a paged request.
     */
    private var lastPostId: Int? = null
    private var userProfileId: Int? = null
    private var fragmentType: Int? = null

    override fun getLayoutId() = R.layout.fragment_profile_pager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration is also attempted in onAttach and bindViews, so this call checks first
        // rather than registering again.
        if (EventBus.getDefault().isRegistered(this)) return
        else EventBus.getDefault().register(this)
    }

    override fun bindViews(view: View) {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // observeViewModel attaches all three observers together, so checking usersPosts alone
        // tells whether they are already in place.
        if (!homeViewModel.usersPosts.hasObservers()) observeViewModel()
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        // fragmentType and userProfileId are set only here, from newInstance's arguments. Until
        // then every branch on fragmentType matches nothing.
        arguments?.let { bundle ->
            userProfileId = bundle.getInt(ARG_USER_ID)
            fragmentType = bundle.getInt(ARG_TYPE)
        }


    }

    override fun setData() {
        // Only type 8 loads here; types 9 and 23 load from setUserVisibleHint, a refresh or
        // loadMoreItems.
        when(fragmentType) {
            8 -> {
                loadPosts(true)
            }
        }
    }

    override fun pullDownToRefresh() {
        lastPostId = null
        loadPosts(true)
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        // Adapter mode by type: 23 gets 8, 9 gets 9, and 8 gets 15 when the profile is not the
        // device user's, otherwise 8.
        when(fragmentType) {
            23 -> {
                mAdapter = LatestGridAdapter(requireActivity(), commonPostList, 8, null)
            }
            9 -> {
                mAdapter = LatestGridAdapter(requireActivity(), commonPostList, 9, null)
            }
            8 -> {
                mAdapter = LatestGridAdapter(
                    requireActivity(), commonPostList, if (userProfileId != getDeviceData()?.userID)
                        15 else 8, null
                )
            }
        }
        return mAdapter
    }

    override fun getCurrentLayoutManager() = layoutManager

    override fun loadMoreItems() {
        // The offset is the number of posts already held. With 20 loaded, lastPostId becomes 20
        // and setListView later inserts the new rows from index 20.
        lastPostId = commonPostList.size
        loadPosts(false)
    }

    /**
     * Applies post updates and removals posted on the event bus
     * */
    @Subscribe
    fun updateActions(action: PojoUpdatePostAction) {
        // Actions 1, 2 and 5 replace the post at the given position; action 4 removes it. Either
        // happens only when the position is below the list size and the post ids match, so a stale
        // position is ignored.
        when(action.actionID) {
            1, 2, 5 -> {
                if (!commonPostList.isNullOrEmpty() && action.position < commonPostList.size &&
                    action.post.postID == commonPostList[action.position].postID) {
                    commonPostList[action.position] = action.post
                    mAdapter.notifyItemChanged(action.position)
                }
            }
            4 -> {
                if (!commonPostList.isNullOrEmpty() && action.position < commonPostList.size &&
                    action.post.postID == commonPostList[action.position].postID) {
                    commonPostList.removeAt(action.position)
                    mAdapter.notifyItemRemoved(action.position)
                }
            }
        }
    }

    private fun observeViewModel() {
        homeViewModel.isLoading.observe(this, Observer {
            it?.let {
                if (it) showSwipeRefreshLayout()
                else hideSwipeRefreshLayout()
            }
        })
        // Response of getMyFeeds()
        homeViewModel.myFeedsList.observe(this, Observer {
            it?.let {
                // Same replace-or-append handling as the getUsersPosts observer below.
                if (it.isEmpty()) {
                    if (lastPostId == null)
                        commonPostList.clear()
                    if (commonPostList.isEmpty())
                        setListView()
                } else {
                    if (lastPostId == null)
                        commonPostList.clear()
                    commonPostList.addAll(it)
                    setListView()
                }
            }
        })
        // Response of getUsersPosts()
        homeViewModel.usersPosts.observe(this, Observer {
            it?.let {
                if (it.isEmpty()) {
                    // An empty first page drops the old posts; an empty later page is appended to
                    // nothing. The view is refreshed only to show the empty-list text.
                    if (lastPostId == null)
                        commonPostList.clear()
                    if (commonPostList.isEmpty())
                        setListView()
                } else {
                    // A first page (lastPostId null) replaces the list; a later page is appended
                    // after the posts already shown.
                    if (lastPostId == null)
                        commonPostList.clear()
                    commonPostList.addAll(it)
                    setListView()
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: GetLikeResponse) {
        // Events whose position is out of range or names another post are ignored.
        if (event.position !in commonPostList.indices ||
            event.post.postID != commonPostList[event.position].postID) return
        if (event.isCommentPerformed) {
            val post = commonPostList[event.position]
            post.comments++
        }
        if (event.isLikePerformed) {
            // The count moves one step toward the event's new state: +1 when it is now favorited,
            // -1 when not. The event's own totals are not copied.
            if (event.post.isFavorited) {
                commonPostList[event.position].isFavorited = true
                commonPostList[event.position].favorites++
            } else {
                commonPostList[event.position].isFavorited = false
                commonPostList[event.position].favorites--
            }
        }
        if (event.isStarPerformed) {
            commonPostList[event.position].isStarred = event.post.isStarred
        }

        // The whole grid is rebound, not just the changed item.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Load posts from server
     */
    private fun loadPosts(isShowLoader: Boolean) {
        // Without device data nothing is requested. Types 8 and 23 call the same method and differ
        // only in the last flag. Both need userProfileId from the arguments.
        getDeviceData()?.let { user ->
            when (fragmentType) {
                8 -> {
                    homeViewModel.getUsersPosts(
                        userProfileId!!, lastPostId, user.userID,
                        user.userAuthenticationKey, user.membershipTypeID,
                        user.userDeviceID, isShowLoader, false
                    )
                }
                9 -> {
                    homeViewModel.getMyFeeds(
                        lastPostId, null, true, user.userID, user.userAuthenticationKey,
                        user.membershipTypeID, user.userDeviceID, isShowLoader
                    )
                }
                23 -> {
                    homeViewModel.getUsersPosts(
                        userProfileId!!, lastPostId, user.userID,
                        user.userAuthenticationKey, user.membershipTypeID,
                        user.userDeviceID, isShowLoader, true
                    )
                }
            }
        }
    }

    private fun setListView() {
        if (commonPostList.isEmpty())
            showNoDataTextView(R.string.no_post_available)
        else hideNoDataTextView()
        // On a first page the whole grid rebinds. When paging, only the new rows are announced: 20
        // held and 10 added gives notifyItemRangeInserted(20, 10).
        if (lastPostId == null)
            mAdapter.notifyDataSetChanged()
        else mAdapter.notifyItemRangeInserted(lastPostId!!, commonPostList.size - lastPostId!!)
        isLoadingMore = true

        // After 3 seconds, if more than 8 posts are held and every item is on screen (childCount
        // equals itemCount), the next page is requested directly.
        Handler().postDelayed({
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.let {
                visibleItemCount = it.childCount
                totalItemCount = it.layoutManager!!.itemCount
                // Passing null lets the layout manager allocate the array; index 0 is the first
                // span's first visible position.
                pastVisibleItem = layoutManager.findFirstVisibleItemPositions(null)[0]
                if (commonPostList.size > 8)
                    if (visibleItemCount == totalItemCount) {
                        // We are currently on BOTTOM and data is not getting loaded then from
                        // below function we will call that next data
                        loadMoreItems()
                    }
            }
        }, 3000)
    }

    fun scrollToTop() {
        // Reloads the first page with the loader shown; it does not move the list's scroll
        // position.
        lastPostId = null
        loadPosts(true)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible, the first page reloads. The loader shows only if
        // nothing is displayed yet.
        if (activity != null && isVisibleToUser) {
            lastPostId = null
            loadPosts(commonPostList.isEmpty())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        private const val ARG_USER_ID = "profileId"
        private const val ARG_TYPE = "type"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment ProfilePagerFragment.
         */
        fun newInstance(profileId: Int, type: Int): ProfilePagerFragment {
            val fragment = ProfilePagerFragment()
            val args = Bundle()

            // These keys are read back in bindViews.
            args.putInt(ARG_USER_ID, profileId)
            args.putInt(ARG_TYPE, type)
            fragment.arguments = args

            return fragment
        }
    }
}
