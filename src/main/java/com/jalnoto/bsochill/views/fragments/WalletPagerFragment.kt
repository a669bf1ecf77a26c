/*
 * Shows the user's earnings wallet: it fetches crystal, gold and balance figures through
 * EarningViewModel, renders them and opens detail screens when cards are tapped. bindViews creates
 * the view model and subscribes to its crystalModel and checkResponse LiveData. init wires the
 * click listeners and then calls loadCrystals, which uses earningViewModel, so bindViews must
 * already have run. Each response reaches setUpCrystalData, which fills the views and caches the
 * values that the payment and rewards click handlers need. Errors go to handleError.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.SubWalletPojo
import com.jalnoto.bsochill.models.appModels.WalletPojo
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCrystals
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.viewModels.EarningViewModel

class WalletPagerFragment:BaseFragment() {
    /**
     * Holds the last response from setUpCrystalData. It stays null until the first response
     * arrives, and both payment card listeners ignore taps while it is null.
     */
    private var pojoCrystals:PojoCrystals?=null
    var walletList:MutableList<WalletPojo> = arrayListOf()
    /**
     * Copied from crystalData.level on every response and is 0 before the first one.
     */
    var level=0
    private lateinit var earningViewModel:EarningViewModel
    /**
     * Prefix put before every amount shown. checkCurrency sets it before the request is sent, so
     * it is ready when data arrives.
     */
    private var currency=""
    /**
     * Text forms of thisMonthsCrystals and gold. The rewards card opens only when both are
     * non-null, which is after the first response.
     */
    private var crystals:String?=null
    private var gold:String?=null
    /**
     * Read from the "type" argument in init. It is null only when the fragment has no arguments
     * bundle.
     */
    private var fragmentType:Int?=null
    companion object {
        /**
         * Stores the type under the "type" key, which init reads back from arguments.
         */
        fun newInstance(type:Int):WalletPagerFragment{
            val fragment=WalletPagerFragment()
            val bundle=Bundle()
            bundle.putInt("type",type)
            fragment.arguments=bundle
            return fragment
        }
    }

    override fun bindViews(view: View) {
        // Scoping to this fragment lets the observers below and loadCrystals share one
        // EarningViewModel instance.
        earningViewModel=ViewModelProviders.of(this)[EarningViewModel::class.java]
        // Uses the fragment as lifecycle owner, so updates reach setUpCrystalData only while the
        // fragment is active.
        observeViewModel()
        // Backgrounds depend on the app flavour
        when("AppOne"){
            "AppOne"->{
                requireView().findViewById<RelativeLayout>(R.id.rlPayPal).setBackgroundResource(R.drawable.gradient_paytm)
                requireView().findViewById<RelativeLayout>(R.id.rlPaytm).setBackgroundResource(R.drawable.gradient_paypal)
                requireView().findViewById<RelativeLayout>(R.id.rlRewards).setBackgroundResource(R.drawable.gradient_paytm)
            }
            "AppTwo"->{
                requireView().findViewById<RelativeLayout>(R.id.rlPayPal).setBackgroundResource(R.drawable.gradient_button_paypal)
                requireView().findViewById<RelativeLayout>(R.id.rlPaytm).setBackgroundResource(R.drawable.gradient_button_paytm)
                requireView().findViewById<RelativeLayout>(R.id.rlRewards).setBackgroundResource(R.drawable.gradient_button_rewards)
            }
        }
    }

    override fun init() {
        // Bundle.getInt returns 0 when the key is missing, so a bundle without "type" gives 0, not
        // null.
        fragmentType=arguments?.getInt("type")
        // The crystals view becomes visible only when device data exists and the type is 22.
        // Otherwise it keeps the visibility set in the layout.
        if(getDeviceData()!=null) fragmentType?.let { if (it==22) requireView().findViewById<View>(R.id.viewCrystals).visibility = View.VISIBLE}
        // Passes the cached response to the payment screen. The tap does nothing before data has
        // loaded.
        requireView().findViewById<CardView>(R.id.cvPayPal).setOnClickListener {
            pojoCrystals?.let { crystalsData ->
            requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                    PaymentPayPalFragment.newInstance(crystalsData),getString(R.string.paypal_fragment),R.id.flContainer)}}
        requireView().findViewById<CardView>(R.id.cvPaytm).setOnClickListener {
            pojoCrystals?.let { crystalsData ->
            requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                    PaymentPaytmFragment.newInstance(crystalsData),getString(R.string.paytm_fragment),R.id.flContainer)}}
        requireView().findViewById<CardView>(R.id.cvRewards).setOnClickListener {
            // Copying the mutable fields into locals allows the null checks to smart-cast both
            // values to String.
            val crystalsValue = crystals
            val goldValue = gold
            if (crystalsValue != null && goldValue != null)
            requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                    RewardsFragment.newInstance(crystalsValue,goldValue),getString(R.string.choose_rewards),R.id.flContainer) }
        // Both info listeners open an InfoFragment for a fixed page, chosen by the same when
        // pattern used for the backgrounds.
        requireView().findViewById<RelativeLayout>(R.id.lytGold).setOnClickListener {
            when("AppOne"){
                "AppOne"->requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                        InfoFragment.newInstance("https://www.app-one.example/crystal/gold.html"),getString(R.string.info_fragment),R.id.flContainer)
                "AppTwo"->requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                        InfoFragment.newInstance("http://www.app-two.example/crsytal/gold.html"),getString(R.string.info_fragment),R.id.flContainer)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.lytCrystals).setOnClickListener {
            when("AppOne"){
                "AppOne"->requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                        InfoFragment.newInstance("https://www.app-one.example/crystal/index.html"),getString(R.string.info_fragment),R.id.flContainer)
                "AppTwo"->requireActivity().supportFragmentManager.addSlidingFragmentBackStack(
                        InfoFragment.newInstance("http://www.app-two.example/crsytal/index.html"),getString(R.string.info_fragment),R.id.flContainer)
            }
        }
        // This card needs no loaded data, so it opens even before the first response.
        requireView().findViewById<RelativeLayout>(R.id.lytInviteEarnings).setOnClickListener {
            requireActivity().supportFragmentManager.addSlidingFragmentBackStack(InvitedUserFragment(),getString(R.string.invited_users),R.id.flContainer)
        }
        // Runs after all listeners are in place, so the payment and rewards taps only wait on the
        // response itself.
        loadCrystals()
    }

    private fun loadCrystals() {
        // Without device data no request is made, and the screen keeps its layout defaults.
        getDeviceData()?.let{
            checkCurrency(it.countryCode)
            earningViewModel.getCrystals(it.countryCode,it.userID,it.userAuthenticationKey,
                    it.membershipTypeID,it.userDeviceID,false)
        }
    }

    private fun checkCurrency(countryCode: Int) {
        // Country code 91 selects currency_inr; any other code, including 0, selects
        // currency_dollar.
        currency = if (countryCode == 91)
            getString(R.string.currency_inr)
        else getString(R.string.currency_dollar)
    }

    private fun observeViewModel() {
        // Null emissions are skipped, so the views keep the last values shown.
        earningViewModel.crystalModel.observe(this, Observer { crystalpojo ->
            crystalpojo?.let {
                setUpCrystalData(it)
            }
        })
        // Any non-null error result goes to handleError, and the views are left unchanged.
        earningViewModel.checkResponse.observe(this, Observer { checkPojo ->
            checkPojo?.let { handleError(it) }
        })
    }

    private fun setUpCrystalData(crystalData: PojoCrystals) {
        // Cached before the views are filled so the payment listeners can send it on.
        pojoCrystals=crystalData
        // Each amount is the currency prefix followed by the raw value. With prefix "X" and
        // balance 12.5 the text reads "X12.5".
        requireView().findViewById<TextView>(R.id.tvCrystalsAmount).text = StringBuilder().append(currency).append(crystalData.balance).toString()
        requireView().findViewById<TextView>(R.id.tvCrystalTitle).text =
                crystalData.thisMonthsCrystals.toString() + " "+ resources.getString(R.string.crystals)
        requireView().findViewById<TextView>(R.id.tvCrystalPoints).text = crystalData.totalCrystals.toString() + " Crystals"
        requireView().findViewById<TextView>(R.id.tvCrystalsValue).text = StringBuilder().append(currency).append(crystalData.crystalEarnings).toString()
        requireView().findViewById<TextView>(R.id.tvGoldValue).text = StringBuilder().append(currency).append(crystalData.goldEarnings).toString()
        requireView().findViewById<TextView>(R.id.tvGoldPoints).text = crystalData.gold.toString() + " Crystals"
        requireView().findViewById<TextView>(R.id.tvBalanceValue).text = StringBuilder().append(currency).append(crystalData.balance).toString()
        requireView().findViewById<TextView>(R.id.tvInviteEarningsValue).text = StringBuilder().append(currency).append(crystalData.inviteEarnings).toString()
        requireView().findViewById<TextView>(R.id.tvInvitePoints).text = crystalData.inviteCrystals.toString() + " Crystals"
        // These are kept for the rewards card, which passes crystals and gold to RewardsFragment.
        level=crystalData.level
        crystals=crystalData.thisMonthsCrystals.toString()
        gold=crystalData.gold.toString()
        requireView().findViewById<TextView>(R.id.tvProgressInitial).text = StringBuilder().append(currency).append(crystalData.balance).toString()
        requireView().findViewById<TextView>(R.id.tvProgressFinal).text = StringBuilder().append(currency).append(crystalData.minimumWithdrawAmount).toString()
        val pbEarnings = requireView().findViewById<ProgressBar>(R.id.pbEarnings)
        // The bar measures balance against the minimum withdrawal amount. Max is that amount
        // converted with toInt, and balance is shown as secondary progress.
        pbEarnings.max = crystalData.minimumWithdrawAmount.toInt()
        // Primary progress stays 0, so only the secondary layer shows the balance.
        pbEarnings.progress = 0
        pbEarnings.secondaryProgress = crystalData.balance.toInt()
    }

    private fun initWalletListData(){
        val withdrawOptionsWallet= arrayListOf<SubWalletPojo>()
        withdrawOptionsWallet.add(SubWalletPojo("Rewards",8,level))
        withdrawOptionsWallet.add(SubWalletPojo("PayPal",6,level))
        withdrawOptionsWallet.add(SubWalletPojo("Paytm",7,level))
        walletList.add(WalletPojo("Withdrawal Method",withdrawOptionsWallet))

        val howToEarnWallet= arrayListOf<SubWalletPojo>()
        howToEarnWallet.add(SubWalletPojo("Crystals",4,level))
        howToEarnWallet.add(SubWalletPojo("Gold",9,level))
        howToEarnWallet.add(SubWalletPojo("Experience Points",3,     level))
        walletList.add(WalletPojo("How To Earn?",howToEarnWallet))
    }

    /**
     * BaseFragment inflates this layout, and every findViewById call above looks up IDs inside it.
     */
    override fun getLayoutId()= R.layout.layout_wallet_pager

}
