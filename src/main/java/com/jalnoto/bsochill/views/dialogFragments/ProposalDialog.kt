/*
 * Collects a bid on one job as an amount, a number of days and a proposal text, checks them on
 * submit and sends the bid through JobsViewModel. newInstance packs the job values into the
 * arguments. init reads them back into the nullable fields and, for a job already bid on, prefills
 * the form. bindViews creates the view model and observes its error and bid-result LiveData.
 * Submit also observes the loading state and posts the bid. A non-null bid result closes the
 * dialog and reports the stored position to getProposalResponse. Error results become snackbars,
 * navigation calls on the host activity, or a popup.
 */
package com.jalnoto.bsochill.views.dialogFragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.utils.CustomEditText
import com.jalnoto.bsochill.utils.openBidPopUp
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.viewModels.JobsViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.viewInterfaces.GetProposalResponse
import java.net.UnknownHostException

class ProposalDialog : BaseDialogFragment() {

    private lateinit var jobsViewModel: JobsViewModel
    var getJobId: Long? = null
    var getPosition: Int? = null
    var getPrice: Int? = null
    var getDays: Int? = null
    var getProposal: String? = ""
    /**
     * Receives the stored position after a successful bid. This class only reads it, so whoever
     * shows the dialog assigns it.
     */
    var getProposalResponse: GetProposalResponse? = null
    var isBiddedBoolean: Boolean? = null
    var getBudget: Int? = null

    companion object {
        /**
         * The Bundle keys written here must match the keys init reads back, or the fields get the
         * Bundle defaults of 0, false or null.
         */
        fun newInstance(jobId: Long, position: Int, amount: Int, days: Int, proposalData: String, isBidded: Boolean, budget: Int): ProposalDialog {
            val dialogFragment = ProposalDialog()
            val args = Bundle()
            args.putLong("jobId", jobId)
            args.putInt("position", position)
            args.putInt("amount", amount)
            args.putInt("days", days)
            args.putString("proposalData", proposalData)
            args.putBoolean("isBidded", isBidded)
            args.putInt("budget", budget)
            dialogFragment.setArguments(args)
            return dialogFragment
        }
    }

    override fun showSlide(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_proposal
    }

    override fun isFullScreenDialog(): Boolean {
        return false
    }

    override fun isBottomGravity(): Boolean {
        return false
    }

    override fun bindViews(view: View) {

        // The cross icon closes the dialog without sending anything.
        this.view!!.findViewById<ImageView>(R.id.ivCross).setOnClickListener {
            dialog.dismiss()
        }

        // ViewModelProviders.of(this) scopes the view model to this fragment, so each dialog has
        // its own JobsViewModel. observeViewModel needs it assigned first.
        jobsViewModel = ViewModelProviders.of(this).get(JobsViewModel::class.java)
        observeViewModel()
    }

    override fun init() {

        val args = getArguments()
        if (args != null) {
            getJobId = args.getLong("jobId")
            getPosition = args.getInt("position")
            getPrice = args.getInt("amount")
            getDays = args.getInt("days")
            getProposal = args.getString("proposalData")
            isBiddedBoolean = args.getBoolean("isBidded")
            getBudget = args.getInt("budget")

        }

        // Only a job that was already bid on gets a prefilled form: the earlier proposal, the
        // budget with a "$" prefix in a disabled price field, and the day count.
        if (isBiddedBoolean!!) {
            view!!.findViewById<CustomEditText>(R.id.edProposal).setText(getProposal)
            // The counter shows how many characters remain out of 2000. A 150-character proposal
            // shows "1850/2000", but an empty one shows only "2000".
            var charactersCount = (2000 - view!!.findViewById<CustomEditText>(R.id.edProposal).text.toString().length).toString()
            if (view!!.findViewById<CustomEditText>(R.id.edProposal).text.toString().length == 0) {
                view!!.findViewById<TextView>(R.id.tvCountCharacter).setText(charactersCount)
            } else {
                view!!.findViewById<TextView>(R.id.tvCountCharacter).setText("$charactersCount/2000")
            }
            view!!.findViewById<CustomEditText>(R.id.edPrice).setText("$" + getBudget)
            view!!.findViewById<CustomEditText>(R.id.edPrice).setEnabled(false)
            view!!.findViewById<CustomEditText>(R.id.edDays).setText(getDays!!.toString())
            // Puts the caret after the price text, so "$500" gets selection index 4.
            view!!.findViewById<CustomEditText>(R.id.edPrice).setSelection(view!!.findViewById<CustomEditText>(R.id.edPrice).text!!.length)

        }

        // Asks for the soft keyboard to be shown whenever the dialog window is visible.
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        dialog.getWindow()?.setGravity(Gravity.CENTER)

        view!!.findViewById<CustomEditText>(R.id.edProposal).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Up to 2000 characters, the counter updates in the same format as the prefill.
                // Past the limit the counter stays unchanged and each further change shows a
                // snackbar through the host, cast to HomeActivity.
                if (s.toString().length <= 2000) {
                    var chars = (2000 - s.toString().length).toString()
                    if (s.toString().length == 0) {
                        view!!.findViewById<TextView>(R.id.tvCountCharacter).setText(chars)
                    } else {
                        view!!.findViewById<TextView>(R.id.tvCountCharacter).setText("$chars/2000")
                    }
                } else {
                    (context as HomeActivity).showSnackBar(getString(R.string.character_limit_over))
                }
            }
        })

        view!!.findViewById<CustomEditText>(R.id.edPrice).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // An empty price field drops the icon. The first typed character adds a dollar
                // icon unless the text already contains "$", as the prefilled budget does, so the
                // symbol appears once, as text or as icon.
                if (s.toString().length == 0) {
                    view!!.findViewById<CustomEditText>(R.id.edPrice).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                if (s.toString().length == 1) {
                    if (!view!!.findViewById<CustomEditText>(R.id.edPrice).text.toString().contains("$")) {
                        view!!.findViewById<CustomEditText>(R.id.edPrice).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dollar_symbol, 0, 0, 0)
                    }
                }
            }
        })
        // Back presses and outside touches do not close the dialog. It closes only through the
        // cross, a successful bid or error 6023.
        dialog.setCancelable(false)

        view!!.findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {
            // The checks run in order, and the first failure shows a toast and stops the submit.
            // Three empty fields get one combined message instead of the amount message.
            if ((view!!.findViewById<CustomEditText>(R.id.edPrice).text.toString().length == 0 && view!!.findViewById<CustomEditText>(R.id.edDays).text.toString().length == 0 && view!!.findViewById<CustomEditText>(R.id.edProposal).text.toString().length == 0)) {
                showToast(getString(R.string.fill_all), context)
                return@setOnClickListener
            }
            // A price holding only "$" counts as empty.
            if (view!!.findViewById<CustomEditText>(R.id.edPrice).text.toString().length == 0 || view!!.findViewById<CustomEditText>(R.id.edPrice).text.toString() == "$") {
                showToast(getString(R.string.amount_empty), context)
                return@setOnClickListener
            }

            if (view!!.findViewById<CustomEditText>(R.id.edDays).text.toString().length == 0) {
                showToast(getString(R.string.day_empty), context)
                return@setOnClickListener
            }

            // Days are capped at 60, so "61" is rejected and "60" passes.
            if (view!!.findViewById<CustomEditText>(R.id.edDays).text.toString().toInt() > 60) {
                showToast(getString(R.string.day_validation), context)
                return@setOnClickListener
            }
            if (view!!.findViewById<CustomEditText>(R.id.edProposal).text.toString().length == 0) {
                showToast(getString(R.string.proposal_empty), context)
                return@setOnClickListener
            }
            // Proposals need at least 100 characters, so 99 is rejected.
            if (view!!.findViewById<CustomEditText>(R.id.edProposal).text.toString().length < 100) {
                showToast(getString(R.string.minimum_100_chars_required), context)
                return@setOnClickListener
            }
            getDays = view!!.findViewById<CustomEditText>(R.id.edDays).text.toString().toInt()
            // The "$" is removed before parsing, so a prefilled "$500" becomes 500.
            getPrice = view!!.findViewById<CustomEditText>(R.id.edPrice).text.toString().replace("$", "").toInt()
            getProposal = view!!.findViewById<CustomEditText>(R.id.edProposal).text.toString()
            CreateJobBidRequest(true)
        }
    }

    private fun CreateJobBidRequest(showLoader: Boolean) {
        // Earlier loading observers are removed first, so repeated submits do not stack observers
        // that would each show or hide the progress dialog.
        jobsViewModel.isLoading.removeObservers(this)
        jobsViewModel.isLoading.observe(this, object : Observer<Boolean> {
            override fun onChanged(isLoading: Boolean?) {
                isLoading?.let {
                    if (isLoading) (context as HomeActivity).showDialog() else (context as HomeActivity).dismissDialog()
                }
            }
        })
        // With no device data, no request is sent and nothing is shown.
        val data = getDeviceData()
        data?.let {
            jobsViewModel.postBidJob(getPrice!!, getDays!!, getProposal!!, data.userID.toLong(), data.userAuthenticationKey, data.membershipTypeID, data.userDeviceID.toLong(), getJobId!!, showLoader)
        }
    }

    private fun observeViewModel() {
        // Every non-null check response goes to handleError. Null values are ignored.
        jobsViewModel.checkResponse.observe(this, object : Observer<PojoCheckResponse> {
            override fun onChanged(response: PojoCheckResponse?) {
                response?.let {
                    handleError(it)
                }
            }
        })

        jobsViewModel.bidResponse.observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                // The dialog closes before the callback runs. The position from the arguments lets
                // the caller tell which list item was bid on.
                if (s != null && dialog != null) {
                    dialog.dismiss()
                    getProposalResponse!!.getProResponse(getPosition!!)
                }
            }
        })
    }

    /**
     * @param checkResponse
     * This is common method to handle error responses and call respective methods
     */
    private fun handleError(checkResponse: PojoCheckResponse) {
        // Status 1 shows the network message for an UnknownHostException and the generic failure
        // message for any other throwable. Status 1 without a throwable shows nothing. Status 2
        // shows the generic failure message. Status 3 passes the server's error id and text on.
        // Any other status is ignored.
        when (checkResponse.status) {
            1 -> when {
                checkResponse.throwable != null -> when {
                    checkResponse.throwable is UnknownHostException -> (requireActivity() as BaseAppCompatActivity).showSnackBar(getString(R.string.network_failure))
                    else -> (requireActivity() as BaseAppCompatActivity).showSnackBar(getString(R.string.retrofit_failure))
                }
            }
            2 -> handleStringError(getString(R.string.retrofit_failure))
            3 -> handleApiError(checkResponse.errorId!!, checkResponse.errorString!!)
        }
    }

    /**
     * @param identifier
     * This is common method to handle api error responses and call respective methods
     */
    private fun handleApiError(identifier: Int, errorString: String) {
        // The first six codes show the server's own text. 6002 and 6004 hand over to the
        // activity's update-required and session-expired methods. Codes not listed here are
        // ignored.
        when (identifier) {
            6013 -> (requireActivity() as BaseAppCompatActivity).showSnackBar(errorString)
            6015 -> (requireActivity() as BaseAppCompatActivity).showSnackBar(errorString)
            6017 -> (requireActivity() as BaseAppCompatActivity).showSnackBar(errorString)
            6022 -> (requireActivity() as BaseAppCompatActivity).showSnackBar(errorString)
            6001 -> (requireActivity() as BaseAppCompatActivity).showSnackBar(errorString)
            6003 -> (requireActivity() as BaseAppCompatActivity).showSnackBar(errorString)

            6002 -> (requireActivity() as BaseAppCompatActivity).openUpdateRequired()
            6004 -> (requireActivity() as BaseAppCompatActivity).sessionExpired()

            // No applies remaining: close this dialog and show the bid popup
            6023 -> {
                dialog.dismiss()
                // The dialog is already dismissed here, so the popup opens with context taken from
                // the fragment at this point.
                openBidPopUp(context!!, getString(R.string.no_bid_msg), getString(R.string.no_applies_remaining), getString(R.string.got_it), 2)
            }
        }
    }

    /**
     * @param error
     * This is common method to handle string error responses and call respective methods
     */
    fun handleStringError(error: String) {
        (requireActivity() as BaseAppCompatActivity).showSnackBar(error)
    }
}
