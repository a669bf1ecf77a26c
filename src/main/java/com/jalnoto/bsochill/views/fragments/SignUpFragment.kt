/*
 * Collects sign-up details for an email or a phone account, submits them through SignUpViewModel,
 * then signs the user straight in through SignInViewModel. The sign-up button calls userSignUp.
 * The returned user id arrives on responseUserId, whose observer calls verifyUser with the same
 * credentials. apiResponseObject then stores the login and opens HomeActivity. Error and loading
 * LiveData from both view models are observed in observeViewModel, which bindViews calls before
 * wiring the click listeners, while the email/phone toggle and gender choice are kept in fields
 * that checkSelection and genderSelection copy onto the views.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.wifi.WifiManager
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.ListPopupWindow
import android.telephony.TelephonyManager
import android.text.format.Formatter
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.utils.replaceLeftSlidingFragmentBackStack
import com.jalnoto.bsochill.viewModels.SignInViewModel
import com.jalnoto.bsochill.viewModels.SignUpViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.mukesh.countrypicker.Country
import com.mukesh.countrypicker.CountryPicker
import com.mukesh.countrypicker.OnCountryPickerListener

class SignUpFragment : BaseFragment() {

    private lateinit var signUpViewModel: SignUpViewModel
    private lateinit var signInViewModel: SignInViewModel
    /**
     * Chooses which contact field is shown and submitted; false starts the form on the email tab.
     */
    private var isPhoneSelected = false
    /**
     * Sent with sign-up; the gender popup sets it and genderSelection renders it.
     */
    private var isMale = true
    /**
     * Device Wi-Fi address as a dotted string, filled in bindViews and later passed to verifyUser.
     */
    private var ipAddress: String? = null
    /**
     * Set only when the sign-in verification response arrives, just before leaving for
     * HomeActivity.
     */
    lateinit var verifyResponse: LoginResponse

    override fun getLayoutId(): Int {
        return R.layout.fragment_sign_up
    }

    override fun init() {
        // The listener runs on every layout pass, so it looks the parent up again each time and
        // does nothing when it is not found.
        if (view!!.findViewById<ConstraintLayout>(R.id.lytParent) != null) {
            var layout = view!!.findViewById<ConstraintLayout>(R.id.lytParent)
            // Hide the logo while the soft keyboard covers a noticeable part of the screen
            layout.viewTreeObserver.addOnGlobalLayoutListener {
                val r = Rect()
                if (view!!.findViewById<ConstraintLayout>(R.id.lytParent) != null) {
                    view!!.findViewById<ConstraintLayout>(R.id.lytParent).getWindowVisibleDisplayFrame(r)
                    var layout = view!!.findViewById<ConstraintLayout>(R.id.lytParent)
                    var rootView = layout.rootView
                    // The part of the root view below the visible frame is treated as keyboard;
                    // for a 2000 px root with the visible bottom at 1200, the difference is 800.
                    val heightDiff = rootView.height - r.bottom
                    // The threshold is 15% of the root height, so in that example 800 exceeds 300
                    // and the logo is hidden, while a 50 px difference from a system bar keeps it
                    // visible.
                    if (heightDiff > rootView.height * 0.15) {
                        var view = view!!.findViewById<ImageView>(R.id.ivBsochill)
                        view.visibility = View.GONE
                    } else {
                        var view = view!!.findViewById<ImageView>(R.id.ivBsochill)
                        view.visibility = View.VISIBLE
                    }
                }
            }
        }

        when {
            "BsoChill" == "BsoChill" -> termsPrivacyLink(view!!.findViewById<View>(R.id.tvTermsConditions) as TextView, 27)
            "BsoChill" == "GoGoGaming" -> settingClickableSpan(view!!.findViewById<TextView>(R.id.tvTermsConditions), getString(R.string.login_terms_conditions))
        }
        // Paints the initial tab and gender state from the field defaults: email tab active and
        // male shown.
        checkSelection()
        genderSelection()
    }


    override fun bindViews(view: View) {

        // The address is captured once when the views are bound, not when the form is submitted.
        val wm = requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ip = wm!!.connectionInfo.ipAddress
        // formatIpAddress turns the packed int into a dotted IPv4 string.
        ipAddress = Formatter.formatIpAddress(ip)


        // Both view models are scoped to this fragment, so their LiveData survives configuration
        // changes along with it.
        signUpViewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)
        signInViewModel = ViewModelProviders.of(this).get(SignInViewModel::class.java)
        observeViewModel()


        this.view!!.findViewById<TextView>(R.id.tvEmail).setOnClickListener {
            isPhoneSelected = false
            checkSelection()
        }

        this.view!!.findViewById<TextView>(R.id.tvPhone).setOnClickListener {
            isPhoneSelected = true
            checkSelection()
        }

        this.view!!.findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            clearAll()
            // Arguments exist only when the fragment was built by newInstance, so in that case
            // going back is a pop. Otherwise a new SignInFragment is pushed with the sliding
            // transition.
            if (arguments != null) {
                fragmentManager?.popBackStackImmediate()
            } else {
                replaceLeftSlidingFragmentBackStack(
                        requireFragmentManager(),
                        SignInFragment.newInstance(true),
                        getString(R.string.login),
                        R.id.flContainer
                )
            }
        }

        this.view!!.findViewById<EditText>(R.id.etCountryCode).setOnClickListener {
            openCountryPopUp()
        }

        this.view!!.findViewById<EditText>(R.id.etGender).setOnClickListener {

            openGenderPopUp()
        }

        this.view!!.findViewById<AppCompatButton>(R.id.btnSignUp).setOnClickListener {

            // Validation is left to the view model, which reports through the error LiveData. All
            // text fields are trimmed. The country code has its plus signs removed and is parsed
            // as an int, so "+91" becomes 91, and a blank field sends null. Every "@" is stripped
            // from the invite code, so "@abc" becomes "abc".
            signUpViewModel.userSignUp(isPhoneSelected,
                    isMale,
                    userName = this.view!!.findViewById<EditText>(R.id.etUserName).text.toString().trim(),
                    email = this.view!!.findViewById<EditText>(R.id.etEmail).text.toString().trim(),
                    password = this.view!!.findViewById<EditText>(R.id.etPassword).text.toString().trim(),
                    countryCode = if ((this.view!!.findViewById<EditText>(R.id.etCountryCode).text.toString().trim()).isNullOrBlank()) null else this.view!!.findViewById<EditText>(R.id.etCountryCode).text.toString().trim().replace("+", "").toInt(),
                    phoneNumber = this.view!!.findViewById<EditText>(R.id.etPhone).text.toString().trim(),
                    inviteCode = this.view!!.findViewById<EditText>(R.id.etInviteCode).text.toString().trim().replace("@", "")
            )
        }
    }

    private fun observeViewModel() {

        // Both view models drive the same host dialog, so the host activity must be a
        // BaseAppCompatActivity.
        signUpViewModel.isLoading.observe(this, Observer { itIsLoading ->
            itIsLoading?.let {
                if (it) (requireActivity() as BaseAppCompatActivity).showDialog() else  (requireActivity() as BaseAppCompatActivity).dismissDialog()
            }
        })

        // Each error observer resets its LiveData to null after showing the message. LiveData
        // replays its latest value to an observer that becomes active again, so without the reset
        // the same error would reappear; the null itself is skipped by the let.
        signUpViewModel.userNameError.observe(this, Observer { errors ->
            errors?.let {
                if (it) {
                    handleStringError("Invalid username")
                    signUpViewModel.userNameError.value = null
                }
            }
        })

        // Code 1 means the password is missing and 2 means it has invalid characters; any other
        // value shows nothing but is still cleared.
        signUpViewModel.passwordError.observe(this, android.arch.lifecycle.Observer { integer ->
            integer?.let {
                when (it) {
                    1 -> handleStringError(getString(R.string.please_enter_password))
                    2 -> handleStringError(getString(R.string.invalid_password_chars))
                }

                signUpViewModel.passwordError.value = null
            }
        })

        signUpViewModel.emailError.observe(this, android.arch.lifecycle.Observer { integer ->
            integer?.let {
                when (it) {
                    1 -> handleStringError(getString(R.string.please_enter_email))
                    2 -> handleStringError(getString(R.string.invalid_email))
                }
                signUpViewModel.emailError.value = null
            }
        })
        // Only true shows a message; false is cleared without feedback.
        signUpViewModel.countryCodeError.observe(this, android.arch.lifecycle.Observer {
            it?.let { isError ->
                if (isError == true) handleStringError(getString(R.string.please_enter_country_code))
                signUpViewModel.countryCodeError.value = null
            }
        })
        signUpViewModel.mobileError.observe(this, android.arch.lifecycle.Observer {
            it?.let { isError ->
                if (isError == true) handleStringError(getString(R.string.please_enter_phone_number))
                signUpViewModel.mobileError.value = null
            }
        })


        // Non-null server check results are passed to handleError unchanged.
        signUpViewModel.checkResponse.observe(this, android.arch.lifecycle.Observer {

            it?.let {
                handleError(it)
            }
        })


        // A user id here means the account was created. The credentials are read again from the
        // fields and sent with empty email and mobile codes so the user is logged in right away.
        signUpViewModel.responseUserId.observe(this, Observer {
            it?.let {

                // ipAddress was assigned in bindViews before this observer was registered. Unlike
                // the sign-up call, this passes the invite code without removing "@".
                signInViewModel.verifyUser(
                        it,
                        userName = view!!.findViewById<EditText>(R.id.etUserName).text.toString().trim(),
                        password = view!!.findViewById<EditText>(R.id.etPassword).text.toString().trim(),
                        emailCode = "",
                        mobileCode = "",
                        inviteCode = view!!.findViewById<EditText>(R.id.etInviteCode).text.toString().trim(),
                        isPhoneSelected = isPhoneSelected,
                        ipAddress = ipAddress!!
                )

                // Cleared so that a replayed id cannot start a second verification.
                signUpViewModel.responseUserId.value = null
            }
        })


        // Sign-in loading uses the same dialog, so it keeps showing through the chained verify
        // request.
        signInViewModel.isLoading.observe(this, Observer { itIsLoading ->
            itIsLoading?.let {
                if (it) (requireActivity() as BaseAppCompatActivity).showDialog() else  (requireActivity() as BaseAppCompatActivity).dismissDialog()
            }
        })

        signInViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
            }

        })

        // Saves the login and its QuickBlox user id, then starts HomeActivity and finishes this
        // activity so that Back does not return to sign-up.
        signInViewModel.apiResponseObject.observe(this, Observer {
            it?.let {

                verifyResponse = it
                userPreferences.userLogin(it)
                userPreferences.saveQuickbloxUserID(verifyResponse.quickBloxUserID)


                startActivity(Intent(requireActivity(), HomeActivity::class.java))
                requireActivity().finish()
            }
        })
    }

    /**
     * Marks the active tab as selected and bold and the other as normal, then shows only the
     * matching input.
     */
    private fun checkSelection() {

        view!!.findViewById<TextView>(R.id.tvEmail).isSelected = !isPhoneSelected
        view!!.findViewById<TextView>(R.id.tvPhone).isSelected = isPhoneSelected

        view!!.findViewById<TextView>(R.id.tvPhone).typeface =
                if (isPhoneSelected) boldTypeFace else normalTypeFace


        view!!.findViewById<TextView>(R.id.tvEmail).typeface =
                if (isPhoneSelected) normalTypeFace else boldTypeFace

        if ("BsoChill" == "GoGoGaming") {
            if (isPhoneSelected) {
                view!!.findViewById<TextView>(R.id.tvPhone).setTextColor(ContextCompat.getColor(requireActivity(), R.color.yellow))
                view!!.findViewById<TextView>(R.id.tvEmail).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                setDefaultCountryCode()
                view!!.findViewById<LinearLayout>(R.id.llPhone).visibility = View.VISIBLE
                when ("BsoChill") {
                    "BsoChill" -> {
                        view!!.findViewById<EditText>(R.id.etEmail).visibility = View.GONE
                    }

                    "GoGoGaming" -> {
                    }
                }
            } else {
                view!!.findViewById<TextView>(R.id.tvPhone).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                view!!.findViewById<TextView>(R.id.tvEmail).setTextColor(ContextCompat.getColor(requireActivity(), R.color.yellow))
                view!!.findViewById<LinearLayout>(R.id.llPhone).visibility = View.GONE
                when ("BsoChill") {
                    "BsoChill" -> {
                        view!!.findViewById<EditText>(R.id.etEmail).visibility = View.VISIBLE
                    }

                    "GoGoGaming" -> {
                    }
                }
            }
        } else {

            // INVISIBLE rather than GONE keeps the hidden field's space, so the layout does not
            // shift when the tab changes. Selecting phone refills the country code every time,
            // replacing any earlier pick.
            if (isPhoneSelected) {
                setDefaultCountryCode()
                view!!.findViewById<LinearLayout>(R.id.llPhone).visibility = View.VISIBLE
                view!!.findViewById<EditText>(R.id.etEmail).visibility = View.INVISIBLE
            } else {
                view!!.findViewById<LinearLayout>(R.id.llPhone).visibility = View.INVISIBLE
                view!!.findViewById<EditText>(R.id.etEmail).visibility = View.VISIBLE
            }

        }
    }

    /**
     * Uses the SIM's country ISO to find a dial code through CountryPicker, and falls back to "+1"
     * when the SIM reports no country.
     */
    private fun setDefaultCountryCode() {

        val telephonyManager =
            requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        view!!.findViewById<EditText>(R.id.etCountryCode).setText(
                if (telephonyManager.simCountryIso == null || telephonyManager.simCountryIso.isEmpty()) {
                    "+1"
                } else {
                    val country = CountryPicker.Builder().build().getCountryByISO(telephonyManager.simCountryIso)
                    country.dialCode
                }
        )
    }

    private fun openGenderPopUp() {

        val listPopWindow = ListPopupWindow(requireContext())
        listPopWindow.setAdapter(ArrayAdapter(requireContext(), R.layout.row_pop_up_item, R.id.tvPopup, resources.getStringArray(R.array.array_gender)))
        // Position 0 is male and any other row is female, so the order of array_gender decides the
        // mapping.
        listPopWindow.setOnItemClickListener { _, _, position, _ ->
            isMale = position == 0
            genderSelection()
            listPopWindow.dismiss()
        }
        listPopWindow.anchorView = view!!.findViewById<EditText>(R.id.etGender)
        listPopWindow.width = ListPopupWindow.WRAP_CONTENT
        listPopWindow.height = ListPopupWindow.WRAP_CONTENT
        listPopWindow.show()
    }

    /**
     * The picked country's dial code replaces the field text; a null country clears it.
     */
    private fun openCountryPopUp() {

        val picker = CountryPicker.Builder().listener(object : OnCountryPickerListener {
            override fun onSelectCountry(country: Country?) {

                view!!.findViewById<EditText>(R.id.etCountryCode).setText(country?.dialCode)
            }

        }).build()

        picker.showDialog(requireFragmentManager())
    }

    /**
     * setText receives a string resource id, so the text follows the current locale.
     */
    private fun genderSelection() {
        view!!.findViewById<EditText>(R.id.etGender).setText(if (isMale) R.string.male else R.string.female)
    }

    /**
     * Called before leaving for sign-in. The gender field is emptied, but isMale keeps its value
     * until the popup changes it.
     */
    private fun clearAll() {
        view!!.findViewById<EditText>(R.id.etUserName).text = null
        view!!.findViewById<EditText>(R.id.etPassword).text = null
        view!!.findViewById<EditText>(R.id.etEmail).text = null
        view!!.findViewById<EditText>(R.id.etCountryCode).text = null
        view!!.findViewById<EditText>(R.id.etGender).text = null
        view!!.findViewById<EditText>(R.id.etInviteCode).text = null
        view!!.findViewById<EditText>(R.id.etPhone).text = null
    }

    companion object {
        /**
         * The "from" flag is stored, but only the presence of arguments is checked, in the login
         * link handler.
         */
        fun newInstance(fromLogin: Boolean): SignUpFragment {
            val signUpFragment = SignUpFragment()
            val bundle = Bundle()
            bundle.putBoolean("from", fromLogin)
            signUpFragment.arguments = bundle
            return signUpFragment
        }
    }


}
