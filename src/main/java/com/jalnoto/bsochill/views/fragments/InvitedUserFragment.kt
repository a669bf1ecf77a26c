/*
 * Shows the user's invited friends in a paged list, with a header summarising invite earnings
 * against the minimum cashout. bindViews gets the fragment-scoped EarningViewModel and subscribes
 * to its LiveData before setData asks for the first page. Each result comes back through the
 * invitesModel observer, which refreshes the header, then either replaces or extends invitesList
 * depending on lastTrackingId. The adapter holds invitesList itself, so changes to that list reach
 * the screen once setView calls notifyDataSetChanged. Loading and error states arrive through
 * separate observers that drive the swipe-refresh spinner and handleError.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.view.View
import com.jalnoto.bsochill.BuildConfig
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.PojoInvites
import com.jalnoto.bsochill.models.retrofitModels.response.User
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getSpannableLightString
import com.jalnoto.bsochill.viewModels.EarningViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.adapters.InvitedUserListAdapter
import kotlinx.android.synthetic.main.fragment_invited_users.*

class InvitedUserFragment : BaseRecyclerViewFragment() {

    private lateinit var earningViewModel: EarningViewModel

    private var invites: PojoInvites? = null

    // Paging cursor sent with each request: null asks for the first page, and otherwise it holds
    // how many users are already loaded.
    private var lastTrackingId : Int? =  null

    // Prefix put before every amount in the header; it stays empty until a response arrives and
    // device data is available.
    private var currency : String = ""

    private val invitesList = mutableListOf<User>()

    // Built on first access, which needs an attached activity; it wraps the same invitesList
    // instance that the observer changes.
    private val mAdapter by lazy {
        InvitedUserListAdapter(requireActivity(),invitesList)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_invited_users
    }

    override fun bindViews(view: View) {
        // Must run before observeViewModel, which subscribes to this instance's LiveData.
        earningViewModel = ViewModelProviders.of(this).get(EarningViewModel::class.java)
        observeViewModel()
        recyclerView.adapter = mAdapter
    }

    override fun loadMoreItems() {
        // The offset is the count of loaded users, so after 20 users the next request passes 20.
        lastTrackingId = invitesList.size
        loadInvites(false)
    }

    override fun setData() {
        setToolBar()
        ivTbSend.visibility = View.VISIBLE
        // lastTrackingId is still null here, so the observer treats this response as a fresh first
        // page.
        loadInvites(true)
        ivTbSend.setOnClickListener {
            (requireActivity() as BaseAppCompatActivity).shareBSoChill()
        }
        imgLink.setOnClickListener {
            // Opens the invite-info page for the two known build flavors; in any other flavor the
            // tap does nothing. The two listeners below repeat this.
            if(BuildConfig.FLAVOR == "BsoChill"){
                requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                    InfoFragment.newInstance("https://www.example-app.example/crystal/invite-friends.html"),
                    getString(R.string.info_fragment), R.id.flContainer)
            }else if(BuildConfig.FLAVOR == "GoGoGaming"){
                requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                    InfoFragment.newInstance("http://www.example-gaming.example/crsytal/invite-friends.html"),
                    getString(R.string.info_fragment), R.id.flContainer)
            }
        }

        tvEarnings.setOnClickListener {
            if(BuildConfig.FLAVOR == "BsoChill"){
                requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                    InfoFragment.newInstance("https://www.example-app.example/crystal/invite-friends.html"),
                    getString(R.string.info_fragment), R.id.flContainer)
            }else if(BuildConfig.FLAVOR == "GoGoGaming"){
                requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                    InfoFragment.newInstance("http://www.example-gaming.example/crsytal/invite-friends.html"),
                    getString(R.string.info_fragment), R.id.flContainer)
            }
        }

        tvExpPointsValue.setOnClickListener{
            if(BuildConfig.FLAVOR == "BsoChill"){
                requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                    InfoFragment.newInstance("https://www.example-app.example/crystal/invite-friends.html"),
                    getString(R.string.info_fragment), R.id.flContainer)
            }else if(BuildConfig.FLAVOR == "GoGoGaming"){
                requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                    InfoFragment.newInstance("http://www.example-gaming.example/crsytal/invite-friends.html"),
                    getString(R.string.info_fragment), R.id.flContainer)
            }
        }
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireContext())
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return mAdapter
    }

    override fun pullDownToRefresh() {
        // Clearing the cursor makes the observer empty invitesList before adding the reloaded
        // users.
        lastTrackingId = null
        loadInvites(true)
    }

    fun scrollToTop(){
    }

    private fun loadInvites(showLoader: Boolean){
        // If there is no device data, no request is made and the list stays as it is.
        val response = getDeviceData()
        response?.let {
            earningViewModel.getAllInvites(lastTrackingId,
                    it.userID,
                    it.userAuthenticationKey,
                    it.membershipTypeID,
                    it.userDeviceID,
                    showLoader)
        }
    }

    private fun checkCurrency(contryCode : Int){
        // Country code 91 selects the currency_inr string, and any other code selects
        // currency_dollar.
        currency = if(contryCode == 91){
            getString(R.string.currency_inr)
        }else{
            getString(R.string.currency_dollar)
        }
    }

    private fun setToolBar() {
        (incToolbar as Toolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
        tvTbTitle.text = getString(R.string.invite_earnings)
    }

    private fun observeViewModel() {
        earningViewModel.isLoading.observe(this, Observer {
            // true shows the refresh spinner and false hides it.
            if(it!!){
                showSwipeRefreshLayout()
            }else{
                hideSwipeRefreshLayout()
            }
        })

        earningViewModel.invitesModel.observe(this, Observer {
            it?.let{
               invites = it
               updateTopView()
               // A load without a tracking id starts over from the first page
               if(lastTrackingId == null){
                   invitesList.clear()
               }
               // Appends in response order, so a later page lands after the earlier ones.
               invitesList.addAll(it.users)
               setView()
            }
        })

        earningViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
            }
        })
    }

    private fun setView(){
        // The empty-state text depends on the whole accumulated list, not only the latest page.
        if(invitesList.isEmpty()){
            showNoDataTextView(getString(R.string.no_users_invited))
        }else{
            hideNoDataTextView()
        }
        mAdapter.notifyDataSetChanged()
        // Set after every delivered page, whether or not it added users.
        isLoadingMore = true
    }

    private fun updateTopView(){
        if(invites != null){
            // Currency is worked out again on each response, before any amount text is built from
            // it.
            getDeviceData()?.let { checkCurrency(it.countryCode) }
            tvExpPointsValue.text = currency + invites?.inviteEarnings.toString()
            tvToEarnedPointsValue.text = currency + invites?.amountRemainingBeforeWithdrawl.toString()
            // inviteCount 3 gives "3 Friends joined!".
            tvJoinedFriends.text = "${invites?.inviteCount.toString()} Friends joined!"
            tvReceivedPoints.text = SpannableString(
                getSpannableLightString(requireContext(),
                        "Received: " + currency + invites?.inviteEarnings.toString(),10))
            tvTargetedPoints.text = SpannableString(
                getSpannableLightString(requireContext(),
                        "My Cashout: " + currency + invites?.inviteMinimumWithdrawlAmount.toString(),12))
            // toInt drops any fraction, so a minimum of 50.9 sets the bar's maximum to 50.
            pbEarnings.max = invites?.inviteMinimumWithdrawlAmount!!.toInt()
            // The fill shows the earnings against the minimum withdrawal: with a minimum of 50
            // and earnings of 20, it reaches 20 of 50.
            pbEarnings.progress = invites?.inviteEarnings!!.toInt()
            // Secondary progress is given the same value as progress, so both fills end at the
            // same point.
            pbEarnings.secondaryProgress = invites?.inviteEarnings!!.toInt()
        }
    }
}
