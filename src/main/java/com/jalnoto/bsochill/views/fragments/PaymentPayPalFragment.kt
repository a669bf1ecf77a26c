/*
 * Runs a PayPal withdrawal request. newInstance stores a PojoCrystals in the arguments, init reads
 * it into the current and minimum crystal counts and picks a currency label, and bindViews wires
 * up the apply button. A click must pass two gates, the terms checkbox and a current count at or
 * above the minimum, before an ACTION_REDEEM PostAction is posted through RestClient with the
 * stored device data. The async callback checks isAdded first, then pops the fragment when
 * apiResponseTypeID is 0 and shows an error otherwise. init and bindViews both use view!!, so they
 * need the fragment's view to exist already.
 */
package com.jalnoto.bsochill.views.fragments

import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCrystals
import com.jalnoto.bsochill.repository.retrofit.ACTION_REDEEM
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.dialogFragments.CommonMessageDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * PayPal withdrawal screen. It shows the terms, and once they are accepted and the balance reaches
 * the minimum, it sends a withdrawal action and closes itself once the server accepts it.
 */
class PaymentPayPalFragment : BaseFragment() {

    /**
     * Set in init from the device's country code; stays empty when getDeviceData returns null.
     */
    private var currency: String = ""
    /**
     * Read back from the "crystals" argument key that newInstance writes.
     */
    private var crystals: PojoCrystals? = null
    /**
     * Both counts are copied from the crystals argument in init and stay null if it is missing,
     * yet the apply click unwraps them with !!, so the fragment relies on being built through
     * newInstance.
     */
    private var currentCrystal: Int? = null
    private var minWithdrawCrystal: Int? = null

    companion object {
        /**
         * The key "crystals" written here must match the one init reads, or the counts stay null.
         */
        fun newInstance(crystals: PojoCrystals): PaymentPayPalFragment {
            val fragment = PaymentPayPalFragment()
            val bundle = Bundle()
            bundle.putParcelable("crystals", crystals)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_paypal
    }

    override fun init() {
        setToolbar()
        view!!.findViewById<CheckBox>(R.id.cbTerms).typeface = ResourcesCompat.getFont(requireContext(), R.font.quicksand_medium)
        getDeviceData()?.let {
            // Country code 91 selects the INR string resource; every other code selects the dollar
            // one.
            currency = getString(if (it.countryCode == 91) R.string.currency_inr else R.string.currency_dollar)
        }
        crystals = arguments?.getParcelable("crystals")
        if (crystals != null) {
            // Example: thisMonthsCrystals 500 with minimumWithdrawPoint 1000 makes the apply click
            // show the not-enough-points dialog.
            currentCrystal = crystals!!.thisMonthsCrystals
            minWithdrawCrystal = crystals!!.minimumWithdrawPoint
        }
    }

    private fun setToolbar() {
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.paypal_instructions)
        // The back arrow pops this entry right away instead of scheduling the pop for later.
        view!!.findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
    }

    override fun bindViews(view: View) {

        if ("StreamBox" == "PlayArcade") {
            this.view!!.findViewById<TextView>(R.id.textViewb8).text = "1. You need to provide us with a PayPal account in order to withdraw money from PlayArcade. Please make sure that the PayPal information you provided is accurate and updated. You shall bear all losses that arise from any errors in the PayPal account information provided by you."
            this.view!!.findViewById<TextView>(R.id.textView9).text = "PlayArcade does not charge any administrative fees, but PayPal withdrawals may incur fees. You can go to PayPal's official website to view their policies on fees."
            this.view!!.findViewById<TextView>(R.id.textView11).text = "PlayArcade will typically review and process withdrawal requests within 15 days of receiving them. However, PayPal may also conduct a 21-day review process of your fund transfer due to security reasons. In such a situation, you may need to wait up to an additional 21 days before the funds are credited to your account. PlayArcade will process your withdrawal as quickly as possible, but we are unable to guarantee that your withdrawal will be credited within a specified time period."
            this.view!!.findViewById<TextView>(R.id.textView13).text = "We reserve the right to set and adjust the PlayArcade crystal-to-dollar exchange rate. By requesting to withdraw, you accept our Terms of Use."
            this.view!!.findViewById<TextView>(R.id.textView15).text = "If you have any questions or concerns, please contact us at\u00A0support@playarcade.example."

        }
        // Checks run in a fixed order: an unchecked box shows the terms error, then a low balance
        // shows a dialog, and only then is the request sent. If no device data is stored, the
        // click does nothing at all.
        this.view!!.findViewById<AppCompatButton>(R.id.btnApply).setOnClickListener {
            if (this.view!!.findViewById<CheckBox>(R.id.cbTerms).isChecked) {
                // Equal counts pass this check: 1000 current against a 1000 minimum goes on to the
                // request.
                if (currentCrystal!! < minWithdrawCrystal!!) {
                    CommonMessageDialog.newInstance("Oh - No","You don't have enough points").show(requireFragmentManager(), "Common Dialog")
                } else {
                    val user = getDeviceData()
                    if (user != null) {
                        // The call is enqueued, so its callbacks arrive later, possibly after the
                        // user has left this screen.
                        RestClient.getClient().apiPostActions(PostAction(ACTION_REDEEM,
                                user.userID,
                                user.userID,
                                user.userID,
                                user.userAuthenticationKey,
                                user.membershipTypeID,
                                user.userDeviceID,
                                APP_ID,
                                VERSION_ID,
                                API_KEY,
                                0)
                        ).enqueue(object : Callback<PojoActionResponse> {
                            // The isAdded guard keeps the error handler from running on a detached
                            // fragment.
                            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                                if (isAdded) handleStringError("Your request could not be processed. Please try again")
                            }

                            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                                // requireActivity below throws on a detached fragment, so this
                                // check returns first.
                                if (!isAdded) return
                                // A missing body makes the safe call yield null, which is not 0,
                                // so that case takes the error branch.
                                if (response.body()?.apiResponseTypeID == 0) {
                                    (requireActivity() as BaseAppCompatActivity).showSnackBar("Your Request has been processed. We will notify you shortly via email/phone")
                                    // The confirmation and this pop run once a successful reply arrives.
                                    fragmentManager?.popBackStackImmediate()
                                } else handleStringError("Your request could not be processed. Please try again")
                            }

                        })
                    }
                }
            } else handleStringError("Please accept Terms and Conditions")
        }
    }
}
