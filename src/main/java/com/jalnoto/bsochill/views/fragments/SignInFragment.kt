/*
 * Signs a user in: the login button sends the trimmed user name, the password and the device's
 * Wi-Fi IP address to SignInViewModel. Observers on the view model's LiveData fields turn each
 * result into a progress dialog, a snackbar, error handling or navigation. Error values are set
 * back to null after they are shown. A successful login response is saved to user preferences,
 * then HomeActivity starts and the current activity finishes. The sign-up link pops back or opens
 * a new SignUpFragment, depending on whether newInstance supplied arguments.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.AppCompatButton
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.utils.AppSession
import com.jalnoto.bsochill.chat.qb.utils.LoginType
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.utils.replaceSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.viewModels.SignInViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.quickblox.auth.QBAuth
import com.quickblox.users.model.QBUser

class SignInFragment : BaseFragment() {
    /**
     * Assigned in bindViews before observeViewModel registers any observer that reads it.
     */
    private lateinit var signInViewModel: SignInViewModel

    override fun getLayoutId() = R.layout.fragment_sign_in

    /**
     * Set by the apiResponseObject observer and also read by the qbLoginResponse observer; reading
     * it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var loginResponse: LoginResponse

    override fun init() {

    }

    override fun bindViews(view: View) {
        // The IP is read once, when the views bind, and every later login click reuses that
        // string.
        val wifiManager = requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ipAddress: String = Formatter.formatIpAddress(wifiManager!!.connectionInfo.ipAddress)

        // Scoped to this fragment, so the same view model instance survives configuration changes.
        signInViewModel = ViewModelProviders.of(this).get(SignInViewModel::class.java)

        observeViewModel()

        requireView().findViewById<TextView>(R.id.tvSignUp).setOnClickListener{
            clearAll()
            // Only newInstance sets arguments, so their presence means this screen was opened from
            // sign-up; popping returns there instead of stacking another sign-up screen.
            if (arguments != null) {
                fragmentManager?.popBackStackImmediate()
            } else {
                replaceSlidingFragmentBackStack(
                    requireFragmentManager(),
                    SignUpFragment.newInstance(true), getString(R.string.sign_up), R.id.flContainer
                )
            }
        }

        requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener{
            requireFragmentManager().addSlidingFragmentBackStack(
                ForgotPassword(), getString(R.string.forgot_password), R.id.flContainer
            )
        }

        // Input checks happen in the view model, which reports them through userNameError and
        // passwordError.
        requireView().findViewById<AppCompatButton>(R.id.btnLogin).setOnClickListener {
            signInViewModel.userSignIn(
                requireView().findViewById<EditText>(R.id.etUserName).text.toString().trim(),
                requireView().findViewById<EditText>(R.id.etPassword).text.toString().trim(),
                ipAddress
            )
        }

        if ("BsoChill" == "BsoChill") {
            termsPrivacyLink(requireView().findViewById<TextView>(R.id.tvTermsConditions), 27)
        } else if ("BsoChill" == "GoGoGaming") {
            settingClickableSpan(
                requireView().findViewById<TextView>(R.id.tvTermsConditions),
                getString(R.string.login_terms_conditions)
            )
        }
    }

    private fun observeViewModel() {
        // True shows the host's progress dialog and false dismisses it; the host activity must be
        // a BaseAppCompatActivity or the cast throws.
        signInViewModel.isLoading.observe(viewLifecycleOwner, Observer { aBoolean ->
            if (aBoolean != null) if (aBoolean)
                (requireActivity() as BaseAppCompatActivity).showDialog()
            else
                (requireActivity() as BaseAppCompatActivity).dismissDialog()
        })

        signInViewModel.userNameError.observe(viewLifecycleOwner, Observer { aBoolean ->
            if (aBoolean != null) {
                if (aBoolean)
                    (requireActivity() as BaseAppCompatActivity).showSnackBar(getString(R.string.please_enter_user_name))
                // Resetting to null keeps the message from being shown again when a new view
                // re-observes, and the null check above skips this reset emission.
                signInViewModel.userNameError.value = null
            }

        })

        signInViewModel.passwordError.observe(viewLifecycleOwner, Observer { passwordError ->
            if (passwordError != null) {
                // Per the messages shown, 1 means an empty password and 2 an invalid one; any
                // other code shows nothing but is still cleared.
                when (passwordError) {
                    1 -> (requireActivity() as BaseAppCompatActivity).showSnackBar(getString(R.string.please_enter_password))
                    2 -> (requireActivity() as BaseAppCompatActivity).showSnackBar(getString(R.string.invalid_password))
                }
                signInViewModel.passwordError.value = null
            }
        })

        signInViewModel.checkResponse.observe(viewLifecycleOwner, Observer { pojoCheckResponse ->
            if (pojoCheckResponse != null){
                handleError(pojoCheckResponse)
                signInViewModel.checkResponse.value = null
            }
        })

        signInViewModel.apiResponseObject.observe(viewLifecycleOwner, Observer { loginResponse ->
            if (loginResponse != null) {
                this.loginResponse = loginResponse
                val user = QBUser()
                user.login = loginResponse.userID.toString()
                user.password = "QB_USER_PASSWORD_PLACEHOLDER"

                userPreferences.saveQuickbloxUserID(this.loginResponse.quickBloxUserID)
                userPreferences.userLogin(this.loginResponse)
                val intent = Intent(requireActivity(), HomeActivity::class.java)
                // CLEAR_TOP together with finish() takes the sign-in screen off the stack, so Back
                // from home does not return here.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                requireActivity().finish()
            }
        })

        signInViewModel.qbLoginResponse.observe(viewLifecycleOwner, Observer { qbUser ->
            if (qbUser != null) {
                val loginType = LoginType.EMAIL
                // Starts the app session with the token currently held by the QuickBlox base
                // service, then saves the QuickBlox user.
                val tokenSession = QBAuth.getBaseService().token
                AppSession.startSession(loginType, qbUser, tokenSession)
                userPreferences.saveUser(qbUser)

                // Uses the loginResponse field, so it only works after apiResponseObject has
                // delivered a response.
                userPreferences.saveQuickbloxUserID(loginResponse.quickBloxUserID)
                userPreferences.userLogin(this.loginResponse)
                val intent = Intent(requireActivity(), HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                requireActivity().finish()
            }
        })

    }

    companion object {

        fun newInstance(fromSignUp: Boolean): SignInFragment {
            val signInFragment = SignInFragment()
            val bundle = Bundle()
            // The sign-up click only checks whether arguments exist; this fragment never reads the
            // "from" value.
            bundle.putBoolean("from", fromSignUp)
            signInFragment.arguments = bundle
            return signInFragment
        }
    }

    /**
     * Empties both input fields before the user moves to the sign-up screen.
     */
    private fun clearAll() {
        requireView().findViewById<EditText>(R.id.etUserName).setText(null)
        requireView().findViewById<EditText>(R.id.etPassword).setText(null)
    }
}
