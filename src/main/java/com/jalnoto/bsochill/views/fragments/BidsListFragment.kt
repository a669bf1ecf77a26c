/*
 * Shows the bids placed on one job in a paged list with pull-to-refresh. The job ID comes from the
 * arguments bundle built by newInstance and is read in bindViews, which also sets up the toolbar
 * and subscribes to JobsViewModel. setData, loadMoreItems and pullDownToRefresh each set lastJobId
 * and ask the view model for bids. The jobsAllBidList observer receives the result, fills
 * jobBidList and calls setView to notify BidsAdapter. lastJobId links each request to its
 * response: -1 marks a first page or refresh, and any other value is the number of items held when
 * the page was requested.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.AllJobBid
import com.jalnoto.bsochill.viewModels.JobsViewModel
import com.jalnoto.bsochill.views.adapters.BidsAdapter

class BidsListFragment : BaseRecyclerViewFragment() {

    companion object {
        /**
         * Stores jobId under the "jobId" key that bindViews reads back. If the fragment is built
         * with no arguments bundle, getJobId stays null and the later getJobId!! calls throw.
         */
        fun newInstance(jobId: Long): BidsListFragment {
            val jobsListFragment = BidsListFragment()
            val bundle = Bundle()
            bundle.putLong("jobId", jobId)
            jobsListFragment.arguments = bundle
            return jobsListFragment

        }
    }


    private lateinit var jobsViewModel: JobsViewModel
    private val jobBidList: MutableList<AllJobBid> = ArrayList()
    private val bidsAdapter: BidsAdapter by lazy {
        BidsAdapter(requireContext(), jobBidList)
    }
    /**
     * Sent as the offset of each request and used as the start of the inserted range; -1 means the
     * next result replaces the list.
     */
    private var lastJobId: Int? = -1
    private var getJobId: Long? = null

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bids
    }

    override fun bindViews(view: View) {
        getJobId = arguments?.getLong("jobId")
        setToolBar()
        jobsViewModel = ViewModelProviders.of(this).get(JobsViewModel::class.java)
        observeViewModel()

    }

    private fun setToolBar() {
        // Back navigation pops this fragment off the back stack at once.
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.all_applies)
        view!!.findViewById<ImageView>(R.id.ivTbSend).visibility = View.GONE

    }

    override fun setData() {
        // Always loads from the first page, replacing any items kept from an earlier view.
        lastJobId = -1
        callJobBid(getJobId!!, true)
    }


    override fun loadMoreItems() {
        // Pages are taken to hold 20 items, so a size that is not a multiple of 20 means the last
        // page was short and nothing more is requested. Example: 40 bids gives offset 40 and a new
        // request, while 35 bids stops paging. An empty list also passes, with offset 0.
        if (jobBidList.size % 20 == 0) {
            lastJobId = jobBidList.size
            callJobBid(getJobId!!, true)
        }

    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return bidsAdapter
    }

    fun scrollToTop() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)

    }

    override fun pullDownToRefresh() {
        lastJobId = -1
        // Sends the same first-page request as setData, but with the loader flag off.
        callJobBid(getJobId!!, false)
    }

    private fun callJobBid(jobId: Long, showLoader: Boolean) {
        // With no device data no request is made and the list stays as it is.
        val deviceData = getDeviceData()
        if (deviceData != null) {
            jobsViewModel.getAllBidsData(
                lastJobId!!, jobId, deviceData.userID.toLong(),
                deviceData.userAuthenticationKey, deviceData.membershipTypeID, deviceData.userDeviceID.toLong(), showLoader
            )
        }
    }

    private fun observeViewModel() {
        jobsViewModel.isLoading.observe(this, Observer {
            if (it != null) {
                if (it) {
                    showSwipeRefreshLayout()
                } else {
                    hideSwipeRefreshLayout()
                }
            }
        })
        jobsViewModel.checkResponse.observe(this, Observer {
            if (it != null) {
                handleError(it)
            }
        })
        // Removes observers left from an earlier view of this fragment, so each emission is
        // handled once and not once per bindViews call.
        jobsViewModel.jobsAllBidList.removeObservers(this)
        jobsViewModel.jobsAllBidList.observe(this, Observer {
            if (it != null) {
                // A first page or refresh replaces the list; a further page is appended. An empty
                // first page or refresh empties the list; an empty further page keeps the items.
                if (!it.isEmpty()) {
                    if (lastJobId == -1)
                        jobBidList.clear()
                    jobBidList.addAll(it)
                    setView()

                } else if (lastJobId == -1) {
                    jobBidList.clear()
                    setView()
                }
            }
        })
    }

    private fun setView() {
        if (jobBidList.isEmpty())
            showNoDataTextView(getString(R.string.no_applicant_yet))
        else
            hideNoDataTextView()
        // After a first load or refresh the whole list is redrawn. After a page load only the
        // rows added from the offset on are notified.
        if (lastJobId == -1)
            bidsAdapter.notifyDataSetChanged()
        else
            bidsAdapter.notifyItemRangeInserted(lastJobId!!, jobBidList.size - lastJobId!!)
        isLoadingMore = true
    }

}
