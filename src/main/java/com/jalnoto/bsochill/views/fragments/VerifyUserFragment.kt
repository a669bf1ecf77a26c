/*
 * Runs a code-entry screen in one of two modes, picked by which factory built it: account
 * verification from a VerifyData (four pin boxes for a phone, a text field otherwise) or
 * forgot-password code checking from a key and email. The verify button hands the entered code to
 * SignInViewModel, and results come back through its LiveData observers. A verified account's
 * LoginResponse is stored and used for a chat login, whose result starts the session, saves the
 * user and opens HomeActivity. A valid forgot-password code instead pushes ChangePasswordFragment.
 * The qbLoginResponse observer reads the LoginResponse stored by the apiResponseObject observer,
 * so the two results must arrive in that order.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.Formatter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.utils.AppSession
import com.jalnoto.bsochill.chat.qb.utils.LoginType
import com.jalnoto.bsochill.chat.qb.utils.login
import com.jalnoto.bsochill.models.appModels.FPResetData
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.VerifyData
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.hideKeyboard
import com.jalnoto.bsochill.utils.openKeyboard
import com.jalnoto.bsochill.viewModels.SignInViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.quickblox.auth.QBAuth
import com.quickblox.users.model.QBUser

class VerifyUserFragment : BaseFragment() {

    private lateinit var signInViewModel: SignInViewModel
    /**
     * Assigned only in the apiResponseObject observer and read in the qbLoginResponse observer;
     * reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var verifyResponse: LoginResponse
    /**
     * Set only by the VerifyData factory, so it stays null in forgot-password mode; forgotCodeKey
     * and email are set only by the other factory.
     */
    private var verifyData: VerifyData? = null
    private var forgotCodeKey: String? = null
    private var email: String? = null

    companion object {
        /**
         * Account-verification mode: the Parcelable is stored under "data", which init reads back.
         */
        fun newInstance(data: VerifyData): VerifyUserFragment {
            val fragment = VerifyUserFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", data)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Forgot-password mode: the "key" and "email" entries become forgotCodeKey and email in
         * init.
         */
        fun newInstance(verifyKey: String, email: String): VerifyUserFragment {
            val fragment = VerifyUserFragment()
            val bundle = Bundle()
            bundle.putString("key", verifyKey)
            bundle.putString("email", email)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun bindViews(view: View) {
        // Takes the IPv4 address of the current WiFi connection once, at bind time, as a dotted
        // string; verifyUser later sends it unchanged.
        val wifiManager = requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val info = wifiManager!!.connectionInfo
        val ipAddress = Formatter.formatIpAddress(info.ipAddress)
        // The ViewModel is scoped to this fragment, and observers are registered before any click
        // listener below can start a request.
        signInViewModel = ViewModelProviders.of(this).get(SignInViewModel::class.java)
        observeViewModel()
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        // The four boxes only display digits; tapping any of them moves focus to the hidden
        // EditText, which holds the real input.
        requireView().findViewById<TextView>(R.id.tvPinOne).setOnClickListener {
            makeHiddenTextFocus()
        }
        requireView().findViewById<TextView>(R.id.tvPinTwo).setOnClickListener {
            makeHiddenTextFocus()
        }
        requireView().findViewById<TextView>(R.id.tvPinThree).setOnClickListener {
            makeHiddenTextFocus()
        }
        requireView().findViewById<TextView>(R.id.tvPinFour).setOnClickListener {
            makeHiddenTextFocus()
        }
        requireView().findViewById<EditText>(R.id.etHidden).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Mirrors the hidden text into the boxes: with n characters the first n boxes show
            // them, the rest are cleared and box n+1 is highlighted. For example, "37" puts 3 in
            // box one and 7 in box two, empties boxes three and four, and selects box three.
            // Lengths above four match no branch, so the boxes keep what they last showed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    when (s.length) {
                        0 -> {
                            selectTextView(1)
                            requireView().findViewById<TextView>(R.id.tvPinOne).text = null
                            requireView().findViewById<TextView>(R.id.tvPinTwo).text = null
                            requireView().findViewById<TextView>(R.id.tvPinThree).text = null
                            requireView().findViewById<TextView>(R.id.tvPinFour).text = null
                        }
                        1 -> {
                            selectTextView(2)
                            requireView().findViewById<TextView>(R.id.tvPinOne).text = s[0].toString()
                            requireView().findViewById<TextView>(R.id.tvPinTwo).text = null
                            requireView().findViewById<TextView>(R.id.tvPinThree).text = null
                            requireView().findViewById<TextView>(R.id.tvPinFour).text = null
                        }
                        2 -> {
                            selectTextView(3)
                            requireView().findViewById<TextView>(R.id.tvPinOne).text = s[0].toString()
                            requireView().findViewById<TextView>(R.id.tvPinTwo).text = s[1].toString()
                            requireView().findViewById<TextView>(R.id.tvPinThree).text = null
                            requireView().findViewById<TextView>(R.id.tvPinFour).text = null
                        }
                        3 -> {
                            selectTextView(4)
                            requireView().findViewById<TextView>(R.id.tvPinOne).text = s[0].toString()
                            requireView().findViewById<TextView>(R.id.tvPinTwo).text = s[1].toString()
                            requireView().findViewById<TextView>(R.id.tvPinThree).text = s[2].toString()
                            requireView().findViewById<TextView>(R.id.tvPinFour).text = null
                        }
                        // selectTextView is not called here, so box four stays highlighted from
                        // the three-digit step while focus and keyboard are dropped.
                        4 -> {
                            requireView().findViewById<TextView>(R.id.tvPinOne).text = s[0].toString()
                            requireView().findViewById<TextView>(R.id.tvPinTwo).text = s[1].toString()
                            requireView().findViewById<TextView>(R.id.tvPinThree).text = s[2].toString()
                            requireView().findViewById<TextView>(R.id.tvPinFour).text = s[3].toString()
                            //clear focus and hide keypad
                            requireView().findViewById<EditText>(R.id.etHidden).clearFocus()
                            this@VerifyUserFragment.hideKeyboard()
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Does nothing in forgot-password mode, where verifyData is null and setInitialView also
        // hides this link.
        requireView().findViewById<TextView>(R.id.tvResendCode).setOnClickListener {
            verifyData?.also {
                signInViewModel.resendCode(it.userId, it.userName, it.password)
            }
        }
        // Each block runs only when its mode's field is non-null. Verification sends both the
        // free-text code and the joined pin string, along with the invite code, phone flag and IP.
        // The forgot-password call uses the free-text field, and email was set by the same factory
        // as the key.
        requireView().findViewById<Button>(R.id.btnVerify).setOnClickListener {
            verifyData?.also {
                signInViewModel.verifyUser(it.userId, it.userName, it.password, requireView().findViewById<EditText>(R.id.etVerification).text.toString().trim(), getPinText(), it.inviteCode, it.isPhone, ipAddress)
            }
            forgotCodeKey?.also {
                signInViewModel.validateFpCode(requireView().findViewById<EditText>(R.id.etVerification).text.toString().trim(), email!!, it)
            }
        }
    }

    /**
     * Missing argument keys leave the matching fields null, and that null decides which mode the
     * view and the button take.
     */
    override fun init() {
        verifyData = arguments?.getParcelable("data")
        forgotCodeKey = arguments?.getString("key")
        email = arguments?.getString("email")
        setInitialView()
    }

    /**
     * In phone mode the pin row and hidden field are shown and the keyboard opens at once. Email
     * mode and forgot-password mode show the free-text field instead. Forgot-password mode also
     * hides the resend link, keeping its space with INVISIBLE.
     */
    private fun setInitialView() {
        verifyData?.also {
            if (it.isPhone) {
                requireView().findViewById<TextView>(R.id.tvMessage).text = getString(R.string.enter_code_for_number) + it.phoneNumber
                requireView().findViewById<EditText>(R.id.etHidden).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.etVerification).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llPins).visibility = View.VISIBLE
                makeHiddenTextFocus()
            } else {
                requireView().findViewById<TextView>(R.id.tvMessage).text = getString(R.string.enter_email_for_code)
                requireView().findViewById<EditText>(R.id.etHidden).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llPins).visibility = View.GONE
                requireView().findViewById<EditText>(R.id.etVerification).visibility = View.VISIBLE
            }
        }
        forgotCodeKey?.also {
            requireView().findViewById<TextView>(R.id.tvMessage).text = getString(R.string.enter_email_for_code)
            requireView().findViewById<TextView>(R.id.tvResendCode).visibility = View.INVISIBLE
            requireView().findViewById<EditText>(R.id.etHidden).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llPins).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.etVerification).visibility = View.VISIBLE
        }
    }

    /**
     * Joins the trimmed box contents in order; with only two digits typed, for example "3" and
     * "7", the result is "37".
     */
    private fun getPinText(): String {
        return TextUtils.concat(requireView().findViewById<TextView>(R.id.tvPinOne).text.toString().trim(),
                requireView().findViewById<TextView>(R.id.tvPinTwo).text.toString().trim(),
                requireView().findViewById<TextView>(R.id.tvPinThree).text.toString().trim(),
                requireView().findViewById<TextView>(R.id.tvPinFour).text.toString().trim()).toString()
    }

    private fun makeHiddenTextFocus() {
        requireView().findViewById<EditText>(R.id.etHidden).requestFocus()
        openKeyboard(requireContext())
    }

    /**
     * Highlights just the box at the given position from 1 to 4; any other value clears every box.
     */
    private fun selectTextView(tvPosition: Int) {
        requireView().findViewById<TextView>(R.id.tvPinOne).isSelected = tvPosition == 1
        requireView().findViewById<TextView>(R.id.tvPinTwo).isSelected = tvPosition == 2
        requireView().findViewById<TextView>(R.id.tvPinThree).isSelected = tvPosition == 3
        requireView().findViewById<TextView>(R.id.tvPinFour).isSelected = tvPosition == 4
    }

    private fun observeViewModel() {
        // Shows or dismisses the progress dialog, which requires the host activity to be a
        // BaseAppCompatActivity.
        signInViewModel.isLoading.observe(this, Observer {
            if (it != null) {
                if (it) {
                    (activity as BaseAppCompatActivity).showDialog()
                } else {
                    (activity as BaseAppCompatActivity).dismissDialog()
                }
            }
        })
        // Only a true value shows the prompt to enter a code; false and null are ignored.
        signInViewModel.verificationCodeEmpty.observe(this, Observer
        {
            if (it != null)
                if (it)
                    (requireActivity() as BaseAppCompatActivity).showSnackBar(getString(R.string.enter_verification_code))

        })

        // Any non-null check response goes to the shared error handler.
        signInViewModel.checkResponse.observe(this, Observer {
            run {
                it?.also {
                    handleError(it)
                }
            }
        })
        // A successful verification stores the response for the qbLoginResponse observer, then
        // starts the chat login with the numeric user ID as the login name.
        signInViewModel.apiResponseObject.observe(this@VerifyUserFragment, Observer { loginResponse ->
            loginResponse?.also {
                verifyResponse = it
                val qbUser = QBUser()
                qbUser.login = it.userID.toString()
                qbUser.password = "YOUR_CHAT_PASSWORD"

                login(requireContext(), qbUser, signInViewModel)
            }
        })
        // Starts the app session with the current chat token. It then saves the chat user, the
        // server's chat ID and the login response before leaving this screen.
        signInViewModel.qbLoginResponse.observe(viewLifecycleOwner, Observer {
            it?.also {
                AppSession.startSession(LoginType.EMAIL, it, QBAuth.getBaseService().token)
                userPreferences.saveUser(it)
                userPreferences.saveQuickbloxUserID(verifyResponse.quickBloxUserID)
                userPreferences.userLogin(verifyResponse)
                startActivity(Intent(requireActivity(), HomeActivity::class.java)
                        .apply {
                            // If HomeActivity is already in the task, the activities above it are
                            // removed; finish() then closes the current activity.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        })
                requireActivity().finish()
            }
        })
        // A true result builds FPResetData from the email, the key and the typed code, then slides
        // in ChangePasswordFragment. A false result shows the invalid-passcode message.
        signInViewModel.verified.observe(this, Observer {
            if (it!!) {
                val data = FPResetData(email!!, forgotCodeKey!!, requireView().findViewById<EditText>(R.id.etVerification).text.toString().trim())
                requireFragmentManager().addSlidingFragmentBackStack(ChangePasswordFragment.newInstance(data), getString(R.string.set_password), R.id.flContainer)
            } else {
                (requireActivity() as BaseAppCompatActivity).showSnackBar(getString(R.string.invalid_passcode))
            }
        })
        // Only a true result shows the code-sent message; false and null show nothing.
        signInViewModel.codeResend.observe(viewLifecycleOwner, Observer {
            it?.also {
                if (it) {
                    handleStringError(getString(R.string.code_send_succesfully))
                }
            }
        })
    }

    /**
     * Layout inflated for this fragment; it must contain every view ID looked up above.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_user
    }
}
