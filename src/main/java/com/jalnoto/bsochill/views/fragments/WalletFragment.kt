/*
 * Shows the user's wallet: an earnings summary with a progress bar toward a withdrawal amount, a
 * list of earning activities, and cards that open the invite, offer, leaderboard, reward and
 * cash-out screens. Earnings cached in userPreferences are drawn first, then EarningViewModel
 * fetches fresh data. Its observer stores the result in earning, saves it back to preferences,
 * redraws the summary and refills the activity list. updateTopView also builds offerStats, which
 * openOffers needs, while getCash needs earning to be set.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.EarningActivityModel
import com.jalnoto.bsochill.models.appModels.OfferStats
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarning
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.calculateEarningAmount
import com.jalnoto.bsochill.utils.screenWidth
import com.jalnoto.bsochill.viewModels.EarningViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.ActivitiesListAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class WalletFragment : BaseFragment() {

    /**
     * Empty until checkCurrency runs; every amount label built in updateTopView uses it as a
     * prefix.
     */
    private var currency: String = ""

    /**
     * Backing list handed to the adapter; it is refilled in place and never reassigned.
     */
    private val activitiesList = mutableListOf<EarningActivityModel>()

    /**
     * Null until preferences or the view model supply a value; updateTopView and getCash do
     * nothing while it is null.
     */
    private var earning: PojoEarning? = null
    /**
     * Derived from earning in updateTopView; until then, tapping the offers card does nothing.
     */
    private var offerStats: OfferStats? = null

    /**
     * Built on first use, and that calls requireActivity, so it must first be touched while the
     * fragment is attached.
     */
    private val mAdapter by lazy {
        ActivitiesListAdapter(requireActivity(),
            activitiesList)
    }

    private lateinit var earningViewModel: EarningViewModel

    override fun getLayoutId() = R.layout.fragment_wallet

    override fun bindViews(view: View) {
        // Scoped to this fragment, so the same view model instance outlives configuration changes
        // of it.
        earningViewModel = ViewModelProviders.of(this).get(EarningViewModel::class.java)
        observeViewModel()

        requireView().findViewById<RecyclerView>(R.id.rvActivities).adapter = mAdapter
        setCardWidths()

        requireView().findViewById<ImageView>(R.id.ivTbSend).setOnClickListener {
            (requireActivity() as BaseAppCompatActivity).shareBSoChill()
        }

        requireView().findViewById<CardView>(R.id.cvInvite).setOnClickListener {
            openInvites()
        }

        requireView().findViewById<CardView>(R.id.cvOffers).setOnClickListener {
            openOffers()
        }

        requireView().findViewById<CardView>(R.id.cvLeaderBoard).setOnClickListener {
            openLeaderBoard()
        }

        requireView().findViewById<AppCompatButton>(R.id.btnGetCash).setOnClickListener {
            getCash()
        }

        requireView().findViewById<AppCompatButton>(R.id.btnGetReward).setOnClickListener {
            openRewards()
        }

    }

    override fun init() {
        setToolBar()
        // Cached earnings are drawn before the request so the summary is not blank while
        // loadEarnings waits.
        updateFromPreferences()
        setUpAdd()
        loadEarnings()
    }

    private fun updateFromPreferences() {
        userPreferences.myEarnings?.let {
            earning = it
            getDeviceData()?.let { data ->
                checkCurrency(data.countryCode)
            }
            updateTopView()
        }
    }

    private fun setUpAdd() {
        // The banner is shown and requested only when membershipTypeID is 1; any other value, or
        // no device data, hides it.
        if (getDeviceData()?.membershipTypeID == 1) {
            requireView().findViewById<AdView>(R.id.avWallet).visibility = View.VISIBLE
            requireView().findViewById<AdView>(R.id.avWallet).loadAd(
                AdRequest.Builder().build())
        } else {
            requireView().findViewById<AdView>(R.id.avWallet).visibility = View.GONE
        }
    }

    private fun loadEarnings() {
        // Without device data no request is made, and the screen keeps whatever the cache showed.
        getDeviceData()?.let {
            checkCurrency(it.countryCode)
            // The result comes back through the earningModel or checkResponse LiveData watched in
            // observeViewModel, not as a return value.
            earningViewModel.getAllEarnings(it.countryCode,
                -1,
                it.userID,
                it.userAuthenticationKey,
                it.membershipTypeID,
                it.userDeviceID,
                false)
        }
    }

    // Country code 91 shows rupees, every other country dollars
    private fun checkCurrency(countryCode: Int) {
        currency = if (countryCode == 91) {
            getString(R.string.currency_inr)
        } else {
            getString(R.string.currency_dollar)
        }
    }

    private fun setCardWidths() {
        // Two cards share a row: with a 1080 px screen and dimen_24 at 72 px, each is (1080 - 72)
        // / 2 = 504 px wide and 1008 / 3 = 336 px tall.
        val cardWidth =
            (screenWidth - resources.getDimensionPixelSize(R.dimen.dimen_24)) / 2
        val cardHeight =
            (screenWidth - resources.getDimensionPixelSize(R.dimen.dimen_24)) / 3
        requireView().findViewById<CardView>(R.id.cvInvite).layoutParams.width = cardWidth
        requireView().findViewById<CardView>(R.id.cvInvite).layoutParams.height =
            cardHeight
        requireView().findViewById<CardView>(R.id.cvLeaderBoard).layoutParams.width =
            cardWidth
        requireView().findViewById<CardView>(R.id.cvLeaderBoard).layoutParams.height =
            cardHeight
    }

    private fun setToolBar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // If fragmentManager is null, nothing happens.
            fragmentManager?.popBackStackImmediate()
        }
        requireView().findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.earnings)
        requireView().findViewById<ImageView>(R.id.ivTbSend).visibility = View.VISIBLE
    }

    private fun observeViewModel() {
        // Observed with the fragment as lifecycle owner, so updates stop once it is destroyed;
        // null emissions are ignored.
        earningViewModel.earningModel.observe(this, Observer { earningModel ->
            if (earningModel != null) {
                earning = earningModel
                // Saved so the next updateFromPreferences shows this result before a new request
                // returns.
                userPreferences.updateMyEarnings(earningModel)

                updateTopView()

                // Cleared and refilled rather than replaced, so the adapter keeps working on this
                // same list object.
                activitiesList.clear()
                activitiesList.addAll(earningModel.earningTypes)
                mAdapter.notifyDataSetChanged()
            }
        })

        // Error or status responses go to handleError; null values are skipped.
        earningViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
            }
        })

    }

    private fun updateTopView() {
        earning?.let {
            // Currency is rechecked here because the cached path can reach this method before
            // loadEarnings has set it.
            getDeviceData()?.let { data ->
                checkCurrency(data.countryCode)
            }
            // The minimum withdrawal amount is converted and rounded to a whole number, e.g. 499.6
            // becomes 500; this is both the bar maximum and the right-hand label.
            val magnitude = Math.round(calculateEarningAmount(it.minimumWithdrawlAmount,
                it.divideAmount,
                it.multiplyAmount)).toInt()

            requireView().findViewById<TextView>(R.id.tvEarningsPoints).text =
                "(${Math.round(it.points)}) Points"
            requireView().findViewById<TextView>(R.id.tvEarningsAmount).text =
                "$currency ${it.earnings}"
            requireView().findViewById<TextView>(R.id.tvProgressInitial).text = " $currency 0"
            requireView().findViewById<TextView>(R.id.tvProgressFinal).text =
                "$currency $magnitude"

            requireView().findViewById<ProgressBar>(R.id.pbEarnings).max = magnitude
            // Primary progress is the cash earnings rounded, e.g. 12.6 becomes 13 of a 500
            // maximum; secondary progress is the points passed through the same conversion.
            requireView().findViewById<ProgressBar>(R.id.pbEarnings).progress =
                Math.round(it.earnings.toFloat())
            requireView().findViewById<ProgressBar>(R.id.pbEarnings).secondaryProgress =
                Math.round(calculateEarningAmount(it.points,
                    it.divideAmount,
                    it.multiplyAmount)).toInt()

            // Rebuilt on each redraw from the per-action amounts, so openOffers gets the values of
            // the latest redraw.
            offerStats = OfferStats(it.uploadAmount,
                it.viewAmount,
                it.followAmount,
                it.inviteAmount)
        }
    }

    private fun openRewards() {
        requireFragmentManager().addSlidingFragmentBackStack(
            RewardsFragment(),
            getString(R.string.choose_rewards),
            R.id.flContainer)
    }

    private fun getCash() {
        // Tapping Get Cash before any earnings are known does nothing.
        earning?.let {
            requireFragmentManager().addSlidingFragmentBackStack(
                PaymentFAQFragment.newInstance(it),
                getString(R.string.withdrawl_instructions),
                R.id.flContainer)
        }
    }

    private fun openLeaderBoard() {
        requireFragmentManager().addSlidingFragmentBackStack(
            LeaderBoardFragment(),
            getString(R.string.leader_board),
            R.id.flContainer)
    }

    private fun openOffers() {
        offerStats?.let {
            requireFragmentManager().addSlidingFragmentBackStack(
                OffersFragment.newInstance(it),
                getString(R.string.offers),
                R.id.flContainer)
        }
    }

    private fun openInvites() {
        requireFragmentManager().addSlidingFragmentBackStack(
            InvitesFragment(),
            getString(R.string.invites),
            R.id.flContainer)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility hints can arrive while no activity is attached; in that case nothing happens.
        activity?.let {
            if (isVisibleToUser) {
                (it as HomeActivity).stopAllPlayers()
                updateFromPreferences()
                loadEarnings()
            }
        }
    }

    fun scrollToTop() {
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
    }

}
