/*
 * Sends a Paytm withdrawal request. The balance arrives as a PojoCrystals argument, init turns it
 * into current and minimum counts plus a currency label, and bindViews attaches the apply handler.
 * That handler needs the terms box ticked and a balance no lower than the minimum before it
 * enqueues an ACTION_REDEEM PostAction built from the stored device data. The reply closes the
 * screen only when apiResponseTypeID is 0; any other outcome shows an error message.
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
 * Paytm withdrawal screen. It has the same flow as the PayPal one: terms check, minimum-balance
 * check, then a withdrawal action, and a pop once the server accepts it.
 */
class PaymentPaytmFragment : BaseFragment() {
    /**
     * Populated in init from the argument that newInstance stores under "crystals".
     */
    private var crystals: PojoCrystals? = null
    private var currency: String= ""
    /**
     * The apply handler unwraps this count and minWithdrawCrystal with !!, so both must have been
     * filled from the crystals argument.
     */
    private var currentCrystal: Int? = null
    private var minWithdrawCrystal: Int? = null

    companion object{
        /**
         * init reads this Parcelable back under the same key, so the two strings must stay
         * identical.
         */
        fun newInstance(crystals: PojoCrystals): PaymentPaytmFragment {
            val fragment = PaymentPaytmFragment()
            val bundle = Bundle()
            bundle.putParcelable("crystals",crystals)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_paytm
    }

    override fun init() {
        setToolbar()
        view!!.findViewById<CheckBox>(R.id.cbTerms).typeface = ResourcesCompat.getFont(requireContext(), R.font.quicksand_medium)
        getDeviceData()?.let {
            // A country code of 91 gives the INR label; any other code gives the dollar label.
            currency = getString(if (it.countryCode == 91) R.string.currency_inr else R.string.currency_dollar)
        }
        crystals = arguments?.getParcelable("crystals")
        if(crystals != null){
            currentCrystal = crystals!!.thisMonthsCrystals
            // Example: 1200 this month against a 1000 minimum lets the request through; 800 would
            // not.
            minWithdrawCrystal = crystals!!.minimumWithdrawPoint

        }
    }

    private fun setToolbar() {
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.paytm_instructions)
        // Navigation on the toolbar pops the back stack synchronously.
        view!!.findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
    }

    override fun bindViews(view: View) {
        if ("StreamBox" == "PlayArcade") {
            this.view!!.findViewById<TextView>(R.id.textViewb8).text = "1. You need to provide a Paytm account in order to make withdrawals from PlayArcade. Please ensure that the Paytm account information you provide is accurate and updated. You shall bear all losses that arise from errors in the account information you provided."
            this.view!!.findViewById<TextView>(R.id.textView9).text = "There are no administrative charges for PayTM withdrawals within PlayArcade."
            this.view!!.findViewById<TextView>(R.id.textView11).text = "PlayArcade will typically review and process withdrawal requests within 15 days of receiving them."
            this.view!!.findViewById<TextView>(R.id.textView13).text = "We reserve the right to set and adjust the PlayArcade crystal-to-dollar exchange rate. By requesting to withdraw, you accept our Terms of Use."
            this.view!!.findViewById<TextView>(R.id.textView15).text = "If you have any questions or concerns, please contact us at\u00A0support@playarcade.example."

        }

        // An unticked box stops the flow with an error before the balance is looked at. A null
        // from getDeviceData silently skips the network call.
        this.view!!.findViewById<AppCompatButton>(R.id.btnApply).setOnClickListener {
            if (this.view!!.findViewById<CheckBox>(R.id.cbTerms).isChecked) {
                // The comparison is strict, so a balance exactly at the minimum may withdraw.
                if (currentCrystal!! < minWithdrawCrystal!!) {
                    CommonMessageDialog.newInstance("Oh - No","You don't have enough points").show(requireFragmentManager(), "Common Dialog")
                } else {
                    val user = getDeviceData()
                    if (user != null) {
                        // The callbacks run asynchronously once the call finishes, which is why
                        // both of them check isAdded.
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
                            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                                // Only reports the failure while the fragment is still attached.
                                if (isAdded) handleStringError("Your request could not be processed. Please try again")
                            }

                            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                                // Returning early avoids requireActivity throwing once the
                                // fragment has been detached.
                                if (!isAdded) return
                                // A null body compares unequal to 0 and is reported as an error.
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
