/*
 * Shows withdrawal instructions built from a PojoEarning and lets the user request a withdrawal.
 * init reads the earning from the arguments, chooses the currency string from the device data's
 * country code, and writes the minimum amount into two instruction lines. bindViews wires up the
 * apply button, which checks the terms checkbox and the point balance before it posts an
 * ACTION_REDEEM action through RestClient. The earning field links the two methods, so a click
 * made before init has set it does nothing.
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
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarning
import com.jalnoto.bsochill.repository.retrofit.ACTION_REDEEM
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.calculateEarningAmount
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.dialogFragments.CommonMessageDialog

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentFAQFragment : BaseFragment() {

    /**
     * Read from the arguments in init; it is null if none was passed.
     */
    private var earning: PojoEarning? = null
    /**
     * Set in init from the device data; it stays "" if getDeviceData returns null.
     */
    private var currency: String = ""

    override fun bindViews(view: View) {
        requireView().findViewById<AppCompatButton>(R.id.btnApply).setOnClickListener {
            earning?.let {
                // The checks run in order: an unchecked terms box gives an error, then a balance
                // below minimumWithdrawlAmount opens a dialog, so 400 points against a minimum of
                // 500 stops here.
                if (!requireView().findViewById<CheckBox>(R.id.cbTerms).isChecked)
                    handleStringError("Please accept Terms and Conditions")
                else if (it.points < it.minimumWithdrawlAmount) {
                    CommonMessageDialog.newInstance("Oh - No", "You don't have enough points").show(requireFragmentManager(), "Common Dialog")
                } else {
                    val deviceData = getDeviceData()
                    deviceData?.let {
                        // userID fills three of the identity slots, and the last argument is 0.
                        val postAction = PostAction(ACTION_REDEEM, it.userID, it.userID, it.userID, it.userAuthenticationKey, it.membershipTypeID, it.userDeviceID, APP_ID, VERSION_ID, API_KEY, 0)
                        // The activity is captured now so the callbacks can still report a failure
                        // after this fragment has been popped.
                        val hostActivity = requireActivity() as BaseAppCompatActivity
                        RestClient.getClient().apiPostActions(postAction).enqueue(object : Callback<PojoActionResponse> {
                            override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                                hostActivity.showSnackBar("Your withdrawal request could not be sent. Please try again")
                            }

                            override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                                // Any apiResponseTypeID other than 0 shows the failure message,
                                // and so does a missing body, because null is not equal to 0.
                                if (response.body()?.apiResponseTypeID != 0)
                                    hostActivity.showSnackBar("Your withdrawal request could not be sent. Please try again")
                            }
                        })
                    }
                    (requireActivity() as BaseAppCompatActivity).showSnackBar("Your Request has been processed. We will notify you shortly via email/phone")
                    fragmentManager?.popBackStackImmediate()
                }
            }
        }
    }

    override fun init() {
        setToolbar()
        requireView().findViewById<CheckBox>(R.id.cbTerms).typeface = ResourcesCompat.getFont(requireContext(), R.font.quicksand_medium)
        val deviceData = getDeviceData()
        // Country code 91 selects the INR currency string, and any other code selects the dollar
        // string.
        deviceData?.let { currency = if (it.countryCode == 91) getString(R.string.currency_inr) else getString(R.string.currency_dollar) }
        earning = arguments?.getParcelable("earning")
        earning?.let {
            // The minimum is in points, as the comparison with points in the click handler shows;
            // it goes through calculateEarningAmount with the divide and multiply values and is
            // rounded to an Int for display.
            val amount = calculateEarningAmount(it.minimumWithdrawlAmount, it.divideAmount, it.multiplyAmount).roundToInt()
            requireView().findViewById<TextView>(R.id.tvMainAmount1).text = "2. The minimum amount of each withdrawal is $currency $amount, so you need to have over $currency $amount worth of points before cashing out."
            requireView().findViewById<TextView>(R.id.tvMainAmount2).text = "3. The daily ceiling amount that one user can withdrawal is $currency $amount."
        }
    }

    private fun setToolbar() {

        requireView().findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.withdrawl_instructions)
        requireView().findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_faq
    }

    companion object {

        /**
         * Stores the earning as a Parcelable under "earning", the key that init reads.
         */
        fun newInstance(earning: PojoEarning): PaymentFAQFragment {
            val fragment = PaymentFAQFragment()
            val args = Bundle()
            args.putParcelable("earning", earning)
            fragment.arguments = args
            return fragment
        }
    }
}
