/*
 * A list screen that shows nothing: it provides no adapter or layout manager, turns the refresh
 * layout off in setData, and ignores paging and pull-down refresh.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.v7.widget.RecyclerView
import android.view.View

import com.jalnoto.bsochill.R

class TestFragment : BaseRecyclerViewFragment() {

    override fun getLayoutId() = R.layout.fragment_home_latest

    override fun bindViews(view: View) {}

    override fun setData() {
        disableRefreshLayout()
    }

    override fun loadMoreItems() {
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? = null

    override fun pullDownToRefresh() {}

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>?  = null
}
