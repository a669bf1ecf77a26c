/*
 * Provides a dialog fragment base that pages a list as the user scrolls and reloads it on
 * pull-down, leaving the data work to subclasses. The swipe-refresh view, the list and the
 * empty-state label are found by id in the fragment's view when first used. init installs the
 * refresh listener, the subclass's layout manager and adapter, then calls setData, and finally
 * adds a scroll listener that calls loadMoreItems near the end of the list. The remaining methods
 * toggle the refresh spinner and the empty-state label.
 */
package com.jalnoto.bsochill.views.dialogFragments

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.TextView
import com.jalnoto.bsochill.R
import kotlin.TypeCastException

abstract class BaseRecyclerDialogFragment: BaseDialogFragment() {

    /**
     *  recycler view last item check
     *  - visible item count
     *  - total item count
     *  - past visible item
     */
    var visibleItemCount = 0
    /**
     * Counts are refreshed on each downward scroll and then compared against the end of the list.
     */
    var totalItemCount = 0
    var pastVisibleItem = 0
    /**
     * How many items short of the end a load is started.
     */
    var itemThreshold = 2
    /**
     * Cleared just before loadMoreItems runs, so no more loads start until something sets it true
     * again; this class never does.
     */
    var isLoadingMore = true

    /**
     * Resolved on first access, so the fragment's view must already exist; a missing view or id
     * throws.
     */
    private val swipeRefreshLayout by lazy {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            ?: throw TypeCastException("null cannot be cast to non-null type android.support.v4.widget.SwipeRefreshLayout")
    }

    private val recyclerView by lazy {
        view?.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
            ?: throw TypeCastException("null cannot be cast to non-null type android.support.v7.widget.RecyclerView")
    }

    private val tvNoData by lazy {
        view?.findViewById<TextView>(R.id.tvNoData)
            ?: throw TypeCastException("null cannot be cast to non-null type android.widget.TextView")
    }

    override fun init() {
        // setting up swipe refresh controller
        swipeRefreshLayout?.run {
            setColorSchemeResources(
                R.color.colorSwipeRefresh,
                R.color.colorSwipeRefresh,
                R.color.colorSwipeRefresh,
                R.color.colorSwipeRefresh
            )
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Each pull-down gesture goes straight to the subclass.
                    pullDownToRefresh()
                }
            })
        }

        // assigning recycler view layout manager
        getCurrentLayoutManager()?.run {
            // A null layout manager or adapter leaves the list's current one in place.
            recyclerView?.layoutManager = this
        }

        // assigning recycler view adapter
        getRecyclerViewAdapter()?.run {
            recyclerView?.adapter = this
        }

        // Setting data to fragment
        setData()

        // recycler view scroll listener
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls count, so scrolling back up never starts a load.
                if (dy > 0) {
                    visibleItemCount = recyclerView.childCount
                    totalItemCount = recyclerView.layoutManager!!.itemCount
                    pastVisibleItem = when (recyclerView.layoutManager) {
                        is StaggeredGridLayoutManager -> ((recyclerView.layoutManager) as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null)[0]
                        is LinearLayoutManager -> ((recyclerView.layoutManager) as LinearLayoutManager).findFirstVisibleItemPosition()
                        else -> ((recyclerView.layoutManager) as GridLayoutManager).findFirstVisibleItemPosition()
                    }
                    // With 5 children on screen, first visible position 10, threshold 2 and 17
                    // items, 5 + 10 + 2 = 17 >= 17, so a load starts.
                    if (isLoadingMore && (visibleItemCount + pastVisibleItem + itemThreshold) >= totalItemCount) {
                        isLoadingMore = false
                        loadMoreItems()
                    }
                }
            }
        })
    }

    /**
     * set recycler view layout
     *
     * @return recycler view LayoutManager
     */
    abstract fun getCurrentLayoutManager(): RecyclerView.LayoutManager?


    /**
     * set recycler view adapter
     *
     * @return recycler view adapter
     */
    abstract fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>?


    /**
     * setting data to views
     *
     */
    abstract fun setData()

    /**
     * pull down to refresh action
     *
     */
    abstract fun pullDownToRefresh()

    /**
     * load more items
     *
     */
    abstract fun loadMoreItems()

    /**
     * hide swipe refresh view
     *
     */
    fun hideSwipeRefreshLayout() {
        swipeRefreshLayout?.run {
            isRefreshing = false
        }
    }

    /**
     * show swipe refresh view
     *
     */
    fun showSwipeRefreshLayout() {
        swipeRefreshLayout?.run {
            // Skips setting the spinner when it is already spinning.
            if (!isRefreshing)
                isRefreshing = true
        }
    }

    /**
     * set enable refresh layout
     *
     */
    fun enableRefreshLayout() {
        swipeRefreshLayout?.run {
            isEnabled = true
            // Re-enabling also starts the spinner, so a later hideSwipeRefreshLayout call is
            // needed to stop it.
            isRefreshing = true
        }
    }

    /**
     * set disable refresh layout
     *
     */
    fun disableRefreshLayout() {
        swipeRefreshLayout?.run {
            // Stops the spinner before disabling the pull-down gesture.
            isRefreshing = false
            isEnabled = false
        }
    }

    /**
     * hide no data tv
     *
     */
    fun hideNoDataTextView() {
        tvNoData?.run {
            visibility = View.GONE
        }
    }

    /**
     * show no data tv
     *
     * @param message
     */
    fun showNoDataTextView(message: Int) {
        tvNoData?.run {
            visibility = View.VISIBLE
            // The number is a string resource id that the fragment resolves.
            text = getString(message)
        }
    }

    /**
     * show no data tv
     *
     * @param message
     */
    fun showNoDataTextView(message: String) {
        tvNoData?.run {
            visibility = View.VISIBLE
            text = message
        }
    }
}
