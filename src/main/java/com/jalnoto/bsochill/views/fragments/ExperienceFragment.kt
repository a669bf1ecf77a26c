/*
 * Shows the user's experience screen: a level label, a progress bar toward the next level, a list
 * of earning activities and, for some members, a banner ad. bindViews gets the EarningViewModel,
 * attaches its observers and the adapter. init, and each time the page becomes visible, read
 * stored earnings, pick the currency string and request experience data. The experienceModel
 * observer then fills the header and the shared activitiesList when the response arrives.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.view.View

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.EarningActivityModel
import com.jalnoto.bsochill.models.appModels.OfferStats
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarning
import com.jalnoto.bsochill.models.retrofitModels.response.PojoExperience
import com.jalnoto.bsochill.viewModels.EarningViewModel
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.adapters.ActivitiesListAdapter
import com.google.android.gms.ads.AdRequest
import kotlinx.android.synthetic.main.fragment_experience.*

class ExperienceFragment : BaseFragment() {

    private var earning: PojoEarning? = null
    // Latest experience payload from the view model, read by updateTopView.
    private var experience: PojoExperience? = null
    private var offerStats: OfferStats? = null
    private lateinit var earningViewModel: EarningViewModel
    // Owned by this fragment and held by reference in mAdapter, so it is changed in place rather
    // than replaced.
    private val activitiesList: MutableList<EarningActivityModel> = mutableListOf()
    // Lazy, so requireActivity runs only on first use in bindViews, when the fragment is attached.
    private val mAdapter: ActivitiesListAdapter by lazy { ActivitiesListAdapter(requireActivity(), activitiesList) }
    // Set by checkCurrency from the device country code, and stays empty while deviceData is null.
    private var currency = ""

    override fun bindViews(view: View) {
        // Must run before loadExperience, which calls into earningViewModel.
        earningViewModel = ViewModelProviders.of(this).get(EarningViewModel::class.java)
        // Observers are attached before any request is made, so the first experienceModel value is
        // not missed.
        observeViewModel()
        rvActivities.adapter = mAdapter
        ivBack.setOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    override fun init() {
        updateFromPreferences()
        setUpAdd()

        loadExperience()
    }

    private fun updateFromPreferences() {
        // Nothing changes when no earnings are stored.
        userPreferences.myEarnings?.let { earning ->
            this.earning = earning
            deviceData?.let { checkCurrency(it.countryCode) }
        }
    }

    // Ads are shown only for membership type 1; otherwise the banner is hidden
    private fun setUpAdd() {
        val deviceData = deviceData
        if (deviceData != null && deviceData.membershipTypeID == 1) {
            avWallet.visibility = View.VISIBLE
            avWallet.loadAd(AdRequest.Builder().build())
        } else avWallet.visibility = View.GONE
    }

    // Does nothing when deviceData is null. The result comes back through the experienceModel
    // observer, not as a return value.
    private fun loadExperience() {
        deviceData?.let { deviceData ->
            checkCurrency(deviceData.countryCode)
            earningViewModel.getAllExperience(deviceData.countryCode, -1, deviceData.userID, deviceData.userAuthenticationKey, deviceData.membershipTypeID, deviceData.userDeviceID, false)
        }
    }

    private fun checkCurrency(countryCode: Int) {
        // Country code 91 selects R.string.currency_inr, and any other code, for example 1,
        // selects R.string.currency_dollar.
        currency = if (countryCode == 91) {
            getString(R.string.currency_inr)
        } else {
            getString(R.string.currency_dollar)
        }
    }

    private fun setToolBar() {
        toolbar.setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
        tvTbTitle.text = getString(R.string.earnings)
        ivTbSend.visibility = View.VISIBLE
    }

    private fun observeViewModel() {
        // Null values are ignored. A non-null payload refreshes the header, replaces the whole
        // list and redraws the adapter.
        earningViewModel.experienceModel.observe(this, Observer { experience ->
            experience?.let {
                this.experience = it
                updateTopView()
                activitiesList.clear()
                activitiesList.addAll(it.earningTypes)
                mAdapter.notifyDataSetChanged()
            }
        })

        // Non-null check responses are passed to handleError.
        earningViewModel.checkResponse.observe(this, Observer { checkResponse ->
            checkResponse?.let { handleError(it) }
        })
    }

    private fun updateTopView() {
        experience?.apply {
            // The bar maximum is points earned plus points still needed, so 40 earned and 60 to go
            // gives 100.
            val finalProgress = (experiencePoints + experiencePointsToNextLevel).toInt()
            val progress = experiencePoints
            deviceData?.let { deviceData ->
                checkCurrency(deviceData.countryCode)
            }
            tvProgressInitial.text = experiencePoints.toString()
            tvProgressFinal.text = experiencePointsToNextLevel.toString()
            tvLevel.text = "Level $level"

            // With the example above, the maximum is 100, primary progress stays 0 and the 40
            // current points show only in the secondary layer.
            pbEarnings.max = finalProgress
            pbEarnings.progress = 0
            pbEarnings.secondaryProgress = experiencePoints.toInt()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        activity?.let {
            // Each time the page becomes visible, it stops HomeActivity's players and reloads
            // data. The cast assumes the host activity is HomeActivity.
            if (isVisibleToUser) {
                (it as HomeActivity).stopAllPlayers()
                updateFromPreferences()
                loadExperience()
            }
        }
    }

    fun scrollToTop() {
        nestedScrollView.scrollTo(0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_experience
    }
}
