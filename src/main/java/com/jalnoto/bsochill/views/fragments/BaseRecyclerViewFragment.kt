/*
 * Base for list screens. A subclass supplies the layout manager, adapter and data, and this class
 * wires them into the RecyclerView together with pull-to-refresh and load-more on scroll. init
 * must run once the view exists, because every view lookup goes through the current view and
 * silently does nothing without one. Scrolling forward near the end calls loadMoreItems and clears
 * isLoadingMore, and the subclass must set the flag true again before another load can fire. The
 * remaining methods toggle the refresh spinner and the empty-list message.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.TextView
import com.jalnoto.bsochill.R

/**
 * The layout must contain srl_recycler_view, recyclerView and tvNoData. The views below are looked up
 * in the current view on each read, and are null while the fragment has no view.
 */
abstract class BaseRecyclerViewFragment : BaseFragment() {
    private val swipeRefreshLayout get() = run {
        view?.findViewById<SwipeRefreshLayout>(R.id.srl_recycler_view)
    }
    private val recyclerView get() = run {
        view?.findViewById<RecyclerView>(R.id.recyclerView)
    }
    private val tvNoData get() = run {
        view?.findViewById<TextView>(R.id.tvNoData)
    }
    /**
     * Gate for paging: true allows the next loadMoreItems call, and each call sets it false until
     * the subclass sets it back.
     */
    var isLoadingMore = true
    var pastVisibleItem = 0
    var visibleItemCount = 0
    var totalItemCount = 0
    /**
     * How many items short of the end loading starts.
     */
    var itemThreshold = 2

    override fun init() {
        swipeRefreshLayout?.let {
            // The same color is given for all four slots.
            it.setColorSchemeResources(R.color.colorSwipeRefresh, R.color.colorSwipeRefresh, R.color.colorSwipeRefresh, R.color.colorSwipeRefresh)
            it.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    pullDownToRefresh()
                }
            })
        }
        // The layout manager is set before the adapter, and setData runs only after both are
        // attached.
        getCurrentLayoutManager()?.let { layoutManager ->
            recyclerView?.let { rv ->
                rv.layoutManager = layoutManager
            }
        }
        getRecyclerViewAdapter()?.let { adapter ->
            recyclerView?.let { rv ->
                rv.adapter = adapter
            }
        }
        setData()
        recyclerView?.let { rv ->
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only downward scrolls count, so scrolling back up never triggers a load.
                    if (dy > 0) {
                        visibleItemCount = recyclerView.childCount
                        totalItemCount = recyclerView.layoutManager!!.itemCount
                        // GridLayoutManager is a LinearLayoutManager, so grids take the second
                        // branch. A staggered grid uses the first span's first visible position.
                        pastVisibleItem = when (rv.layoutManager) {
                            is StaggeredGridLayoutManager -> (rv.layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null)[0]
                            is LinearLayoutManager -> (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                            else -> (rv.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                        }
                        // Example: 5 children visible, first visible position 13 and threshold 2
                        // give 20. With 20 items in total, the next page loads; with 30, it waits.
                        if (isLoadingMore && (visibleItemCount + pastVisibleItem + itemThreshold) >= totalItemCount) {
                            isLoadingMore = false
                            loadMoreItems()
                        }
                    }
                }
            })
        }
    }

    /**
     * Not attached here; a subclass adds it to a horizontal list. It shares the counters and
     * isLoadingMore with the vertical listener, so both lists page through the same gate.
     */
    val horizontalScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView1: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView1, dx, dy)
            // Only rightward scrolls count, mirroring the dy check of the vertical listener.
            if (dx > 0) {
                visibleItemCount = recyclerView1.childCount
                totalItemCount = recyclerView1.layoutManager!!.itemCount
                pastVisibleItem = when (recyclerView1.layoutManager) {
                    is StaggeredGridLayoutManager -> (recyclerView1.layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null)[0]
                    is LinearLayoutManager -> (recyclerView1.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    else -> (recyclerView1.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                }
                if (isLoadingMore && (visibleItemCount + pastVisibleItem + itemThreshold) >= totalItemCount) {
                    isLoadingMore = false
                    loadMoreItems()
                }
            }
        }
    }

    override fun onDestroyView() {
        // The list lets go of its layout manager, so a view made anew can take it up.
        recyclerView?.layoutManager = null
        super.onDestroyView()
    }

    abstract fun pullDownToRefresh()

    abstract fun loadMoreItems()

    abstract fun getCurrentLayoutManager(): RecyclerView.LayoutManager?

    abstract fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>?

    abstract fun setData()

    /**
     * Stops the spinner but leaves pull-to-refresh enabled.
     */
    fun hideSwipeRefreshLayout() {
        swipeRefreshLayout?.let { srl ->
            srl.isRefreshing = false
        }
    }

    fun showSwipeRefreshLayout() {
        swipeRefreshLayout?.let { srl ->
            if (!srl.isRefreshing)
                srl.isRefreshing = true
        }
    }

    /**
     * Enabling also starts the spinner, while disabling stops it before turning pull-to-refresh
     * off.
     */
    fun enableRefreshLayout() {
        swipeRefreshLayout?.let { srl ->
            srl.isEnabled = true
            srl.isRefreshing = true
        }
    }

    fun disableRefreshLayout() {
        swipeRefreshLayout?.let { srl ->
            srl.isRefreshing = false
            srl.isEnabled = false
        }
    }

    fun hideNoDataTextView() {
        tvNoData?.let { tv ->
            tv.visibility = View.GONE
        }
    }

    /**
     * message is a string resource id; the String overload below shows its text as given.
     */
    fun showNoDataTextView(message: Int) {
        tvNoData?.let { tv ->
            tv.visibility = View.VISIBLE
            tv.text = getString(message)
        }
    }

    fun showNoDataTextView(message: String) {
        tvNoData?.let { tv ->
            tv.visibility = View.VISIBLE
            tv.text = message
        }
    }
}
