/*
 * Shows jobs page by page in the base fragment's RecyclerView, and lets the user bid on a job
 * through a proposal dialog. To load jobs, loadData sends the lastJobId offset and the device
 * credentials to JobsViewModel. The jobsList observer then replaces or extends the shared list,
 * and setView tells the adapter what changed. To bid, the adapter's callback records the job, row
 * and flag, then asks for that job's bid. The jobsBidList observer opens ProposalDialog, and the
 * dialog's callback marks the row as bidded. jobsViewModel is created in bindViews, so every
 * request depends on bindViews having run first.
 */
package com.jalnoto.bsochill.views.fragments

import android.os.Handler
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.JobBid
import com.jalnoto.bsochill.models.retrofitModels.response.Jobs
import com.jalnoto.bsochill.utils.HidingScrollListener
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.viewModels.JobsViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.JobPostAdapter
import com.jalnoto.bsochill.views.dialogFragments.ProposalDialog
import com.jalnoto.bsochill.views.viewInterfaces.GetJobBidResponse
import com.jalnoto.bsochill.views.viewInterfaces.GetProposalResponse

class SponsoredFragment : BaseRecyclerViewFragment() {

    /**
     * This same list instance is handed to JobPostAdapter, so rows change only by mutating this
     * list and then notifying the adapter.
     */
    val jobsList: MutableList<Jobs> = ArrayList()
    private val jobBidList: MutableList<JobBid> = ArrayList()
    private var getJobId: Long? = null
    private lateinit var jobsViewModel: JobsViewModel
    /**
     * -1 means the next response starts a fresh list. Any other value is the number of jobs
     * already held, used both as the request offset and as the first inserted position in setView.
     */
    private var lastJobId: Int? = -1
    /**
     * This field and isBidded are filled by the bid callback and read later by setBidView, once
     * the bid response arrives.
     */
    var getPosition: Int? = null
    var isBidded: Boolean? = null

    private val getProposalResponseFragment: GetProposalResponse = object : GetProposalResponse {
        override fun getProResponse(position: Int) {
            (activity!! as BaseAppCompatActivity).showSnackBar(getString(R.string.bid_message))
            // Marks the row as bidded one second after the snackbar appears rather than straight
            // away.
            Handler().postDelayed({
                jobsList[position].isBidded = true
                jobPostAdapter.notifyItemChanged(position)
            }, 1000)

        }
    }
    private val getJobBidResponse: GetJobBidResponse = object : GetJobBidResponse {
        override fun jobBidId(jobId: Long, position: Int, isBidded: Boolean) {
            // The job, row and flag are stored before the request because the answer comes back
            // asynchronously through the jobsBidList observer, not here.
            getPosition = position
            this@SponsoredFragment.isBidded = isBidded
            getJobId = jobId
            callJobBid(getJobId!!)
        }

    }


    /**
     * Lazy, so requireContext is only called on first use, by which time the fragment is attached.
     */
    internal val jobPostAdapter by lazy {
        JobPostAdapter(requireContext(), jobsList, getProposalResponseFragment, getJobBidResponse)
    }

    /**
     * Reloads from the first page each time this fragment becomes the visible page.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            lastJobId = -1
            loadData(true)
        }
    }

    fun scrollToTop() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.smoothScrollToPosition(0)
    }


    private fun callJobBid(postId: Long) {
        val data = getDeviceData()
        // With no device data, no request is sent and nothing on screen changes.
        if (data != null) {
            jobsViewModel.getBiddedJobsData(
                postId,
                data.userID.toLong(),
                data.userAuthenticationKey,
                data.membershipTypeID,
                data.userDeviceID.toLong(),
                true
            )
        }
    }


    override fun loadMoreItems() {
        // Pages hold 20 jobs; only a full last page means more may follow
        if (jobsList.size % 20 == 0) {
            // For example, 40 jobs gives 40 % 20 == 0, so the offset becomes 40 and the next page
            // is requested. With 35 jobs, paging stops. An empty list also passes, with offset 0.
            lastJobId = jobsList.size
            loadData(true)
        }
    }

    /**
     * The loader flag is true for paging and for becoming visible, and false for pull-to-refresh.
     * It is passed unchanged to the view model.
     */
    private fun loadData(loader: Boolean) {
        val data = getDeviceData()
        if (data != null) {
            jobsViewModel.getJobsList(
                lastJobId!!,
                data.userID.toLong(),
                data.userAuthenticationKey,
                data.membershipTypeID,
                data.userDeviceID.toLong(),
                loader
            )
        }
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return jobPostAdapter
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun pullDownToRefresh() {
        // Same reset as in setMenuVisibility, but the request is sent with loader set to false.
        lastJobId = -1
        loadData(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_jobs
    }

    override fun bindViews(view: View) {

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            HidingScrollListener() {
            override fun onHide() {
                requireView().findViewById<ImageView>(R.id.ivProposals).visibility = View.GONE
            }

            // Reapplies the membership rule used at setup, so users with membershipTypeID 5 never
            // get ivProposals back when scrolling up.
            override fun onShow() {
                val data = getDeviceData()
                if (data != null && data.membershipTypeID == 5) {
                    requireView().findViewById<ImageView>(R.id.ivProposals).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.ivProposals).visibility =
                        View.VISIBLE
                }
            }
        })
        // Initial visibility of ivProposals, before any scrolling; users with membershipTypeID 5
        // never see it.
        val data = getDeviceData()
        if (data != null && data.membershipTypeID == 5) {
            requireView().findViewById<ImageView>(R.id.ivProposals).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.ivProposals).visibility = View.VISIBLE
        }

        setToolbar()

        // Scoped to this fragment. The observers below use viewLifecycleOwner, so they stop when
        // the view is destroyed.
        jobsViewModel = ViewModelProviders.of(this).get(JobsViewModel::class.java)
        observeViewModel()

        requireView().findViewById<ImageView>(R.id.ivProposals).setOnClickListener {
            (activity as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                BiddedFragment(),
                getString(R.string.only_proposal),
                R.id.flContainer
            )
        }
    }

    private fun setToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        requireView().findViewById<View>(R.id.statusBar).visibility = View.GONE

    }

    private fun observeViewModel() {
        jobsViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            isLoading?.let {
                // A null loading value is ignored and leaves the refresh indicator as it was.
                if (it) showSwipeRefreshLayout() else hideSwipeRefreshLayout()
            }
        })

        jobsViewModel.checkResponse.observe(viewLifecycleOwner, Observer { checkResponse ->
            checkResponse?.let {
                handleError(checkResponse)
            }
        })

        jobsViewModel.jobsList.observe(viewLifecycleOwner, Observer { jobList ->
            jobList?.let {
                if (jobList.isEmpty()) {
                    // An empty first page (-1 offset) drops the jobs shown before.
                    if (lastJobId == -1) jobsList.clear()
                    setView()
                } else {
                    // A first-page response replaces the old jobs, while a later page is appended
                    // after them.
                    if (lastJobId != null && lastJobId == -1) jobsList.clear()
                    jobsList.addAll(jobList)
                    setView()
                }
            }
        })

        jobsViewModel.jobsBidList.observe(viewLifecycleOwner, Observer { jobList ->
            jobList?.let {
                // An empty bid response only shows a snackbar, and no dialog opens.
                if (jobList.isEmpty()) {
                    (activity!! as BaseAppCompatActivity).showSnackBar(getString(R.string.no_Jobs_available))
                } else {
                    // Only the latest response is kept, and setBidView reads its first entry
                    // alone.
                    jobBidList.clear()
                    jobBidList.addAll(jobList)
                    setBidView()
                }
            }
        })
    }

    private fun setBidView() {
        // Fills the dialog from the first bid, together with the job, row and flag stored by the
        // bid callback. bidAmount is passed twice.
        val proposal = ProposalDialog.newInstance(
            getJobId!!,
            getPosition!!,
            jobBidList[0].bidAmount,
            jobBidList[0].bidDays,
            jobBidList[0].bidProposal,
            isBidded!!,
            jobBidList[0].bidAmount
        )
        // Routes the dialog's result back to getProposalResponseFragment, which marks the row as
        // bidded.
        proposal.getProposalResponse = getProposalResponseFragment
        proposal.show((activity!! as HomeActivity).supportFragmentManager, "Proposal")

    }

    private fun setView() {
        if (jobsList.isEmpty()) {
            // The no-data text shows only when the whole list is empty, not when just a later page
            // is empty.
            showNoDataTextView(getString(R.string.no_Jobs_available))
        } else {
            hideNoDataTextView()
        }
        // While paging, the positions from the request offset onward are reported as inserted;
        // after a reset the whole list is rebound.
        if (lastJobId == null || lastJobId != -1) {
            // For example, with offset 20 and a list grown to 40, rows 20 to 39 are reported as
            // inserted. If the page came back empty, the count is 0.
            jobPostAdapter.notifyItemRangeInserted(lastJobId!!, jobsList.size - lastJobId!!)
        } else {
            jobPostAdapter.notifyDataSetChanged()
        }
        // Set after every list update, whether the response was empty or not.
        isLoadingMore = true
    }


    override fun setData() {}


}
