/*
 * Lists the user's bidded jobs page by page and opens a proposal dialog for the job the user
 * picks. bindViews creates JobsViewModel and subscribes to its LiveData; setData, loadMoreItems
 * and pullDownToRefresh then request pages, and the jobsList observer fills the shared list and
 * refreshes the adapter. lastJobId is shared by the load calls and that observer, and it decides
 * whether a page replaces the list or extends it. Tapping a job goes through getJobBidResponse to
 * fetch that bid, whose observer opens ProposalDialog; the dialog reports back through
 * getProposalResponseFragment.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.JobBid
import com.jalnoto.bsochill.models.retrofitModels.response.Jobs
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.viewModels.JobsViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.JobPostAdapter
import com.jalnoto.bsochill.views.dialogFragments.ProposalDialog
import com.jalnoto.bsochill.views.viewInterfaces.GetJobBidResponse
import com.jalnoto.bsochill.views.viewInterfaces.GetProposalResponse

class BiddedFragment : BaseRecyclerViewFragment() {

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_jobs
    }

    /**
     * A value of -1 marks a first load or a refresh, so the observer clears the list and redraws
     * everything. Any other value is the list size before the next page and is used as the
     * insertion start.
     */
    private var lastJobId: Int? = -1
    var getPosition: Int? = null
    var isBidded: Boolean? = null
    private var getJobId: Long? = null
    private lateinit var jobsViewModel: JobsViewModel
    private val jobsList = mutableListOf<Jobs>()
    private val jobBidList = mutableListOf<JobBid>()


    private val getProposalResponseFragment: GetProposalResponse = object : GetProposalResponse {
        override fun getProResponse(position: Int) {
            // Marks the row in place in the list the adapter shares, then redraws only that row.
            jobsList[position].isBidded = true
            jobPostAdapter.notifyItemChanged(position)
            (activity!! as BaseAppCompatActivity).showSnackBar(getString(R.string.bid_message))
        }

    }

    private val getJobBidResponse: GetJobBidResponse = object : GetJobBidResponse {
        override fun jobBidId(jobId: Long, position: Int, isBiddedValue: Boolean) {

            // Kept in fields because setBidView runs later, when jobsBidList emits, and passes
            // them to ProposalDialog.
            getPosition = position
            isBidded = isBiddedValue
            getJobId = jobId
            callJobBid(getJobId!!)
        }

    }

    private fun callJobBid(jobId: Long) {
        val loginResponse = deviceData
        loginResponse?.run {
            jobsViewModel.getBiddedJobsData(jobId, userID.toLong(), userAuthenticationKey,
                    membershipTypeID, userDeviceID.toLong(), true)
        }
    }


    override fun loadMoreItems() {
        // Asks for another page only when the size is a whole multiple of 20. With 40 rows,
        // lastJobId becomes 40 and a page is requested; with 37 rows the last page was short, so
        // nothing is requested.
        if (jobsList.size % 20 == 0) {
            lastJobId = (jobsList.size)
            loadData(true)
        }
    }

    override fun setData() {
        loadData(true)
    }

    private fun loadData(showLoader: Boolean) {
        val loginResponse = deviceData
        loginResponse?.run {
            jobsViewModel.getBiddedJobsList(lastJobId!!, userID.toLong(),
                    userAuthenticationKey, membershipTypeID, userDeviceID.toLong(), showLoader)
        }
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return jobPostAdapter
    }

    override fun pullDownToRefresh() {
        // Resetting to -1 makes the next jobsList emission replace the rows instead of appending
        // to them.
        lastJobId = -1
        loadData(false)
    }

    override fun bindViews(view: View) {
        // The ViewModel is created before observeViewModel, which needs it to attach its
        // observers.
        jobsViewModel = ViewModelProviders.of(this).get(JobsViewModel::class.java)
        observeViewModel()
        this.view!!.findViewById<ImageView>(R.id.ivProposals).visibility = View.GONE
        setTollbar()
    }

    private fun observeViewModel() {
        jobsViewModel.isLoading.observe(this, android.arch.lifecycle.Observer<Boolean> {
            it?.let {
                if (it) {
                    showSwipeRefreshLayout()
                } else {
                    hideSwipeRefreshLayout()
                }
            }
        })

        jobsViewModel.checkResponse.observe(this, android.arch.lifecycle.Observer<PojoCheckResponse> {
            it?.let {
                handleError(it)
            }


        })

        jobsViewModel.jobsList.observe(this, android.arch.lifecycle.Observer<List<Jobs>> { it ->
            it?.let {
                // An empty page clears jobsList only on a first load or a refresh, then updates the
                // empty-state text.
                if (it.isEmpty()) {
                    if (lastJobId != null && lastJobId == -1) {
                        jobsList.clear()
                    }
                    setView()
                } else {
                    if (lastJobId != null && lastJobId == -1) {
                        jobsList.clear()
                    }
                    // Appends the new page; when lastJobId is not -1, the rows already shown are
                    // kept.
                    jobsList.addAll(it)
                    setView()
                }
            }
        })

        jobsViewModel.jobsBidList.observe(this, android.arch.lifecycle.Observer<List<JobBid>> { it ->
            it?.let {
                // An empty bid list shows a snackbar and opens no dialog.
                if (it.isEmpty()) {
                    (activity!! as BaseAppCompatActivity).showSnackBar(getString(R.string.no_Jobs_available))
                } else {
                    jobBidList.clear()
                    jobBidList.addAll(it)
                    setBidView()
                }
            }
        })
    }

    private fun setBidView() {
        // Only the first JobBid feeds the dialog. getJobId, getPosition and isBidded come from the
        // latest jobBidId call and must already be set, or the !! throws.
        ProposalDialog.newInstance(getJobId!!, getPosition!!, jobBidList[0].bidAmount,
                jobBidList[0].bidDays, jobBidList[0].bidProposal,
                isBidded!!, jobBidList[0].bidAmount).apply {
            getProposalResponse = getProposalResponseFragment
        }.show((activity!! as HomeActivity).supportFragmentManager, "Proposal")
    }


    /**
     * Lazy, so requireContext runs on first use. It holds the same jobsList instance, so the
     * notify calls reflect changes made to that list.
     */
    private val jobPostAdapter: JobPostAdapter by lazy {
        JobPostAdapter(requireContext(), jobsList, getProposalResponseFragment, getJobBidResponse)
    }

    private fun setTollbar() {
        view!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.statusBar).visibility = View.VISIBLE
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                fragmentManager?.popBackStackImmediate()
            }
        })
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.only_proposal)
        view!!.findViewById<ImageView>(R.id.ivTbSend).visibility = View.GONE

    }


    private fun setView() {
        if (jobsList.isEmpty()) {
            showNoDataTextView(getString(R.string.no_proposals_available))
        } else {
            hideNoDataTextView()
        }

        if (lastJobId != null && lastJobId == -1) {
            jobPostAdapter.notifyDataSetChanged()
        } else {
            // Inserts only the new rows. For example, with lastJobId at 20 and 40 rows now in the
            // list, it inserts 20 items starting at position 20.
            jobPostAdapter.notifyItemRangeInserted(lastJobId!!, jobsList.size - lastJobId!!)
        }
        isLoadingMore = true
    }


}
