/*
 * Lets the user request a password-reset code by email, then opens the verification screen.
 * bindViews gets PasswordViewModel, subscribes to its streams, and wires the back and submit
 * buttons. Submit stores the trimmed email and asks the view model for a code. The loading,
 * email-error and response streams drive a dialog, a snackbar and handleError. A non-empty code
 * key opens VerifyUserFragment with that key and the email.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.viewModels.PasswordViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity

class ForgotPassword : BaseFragment() {
    private lateinit var passwordViewModel: PasswordViewModel
    /**
     * Stays empty until submit is pressed; the code-key observer prefers this value over the live
     * field.
     */
    private var submittedEmail = ""

    override fun getLayoutId() = R.layout.fragment_forgot_password

    override fun init() {

    }

    override fun bindViews(view: View) {
        passwordViewModel = ViewModelProviders.of(this).get(PasswordViewModel::class.java)

        // Observers are attached before the click listeners, so results from a submit always have
        // a subscriber.
        observeViewModel()

        this.view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }

        this.view!!.findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {
            // The email is sent on every press with no check here; a rejected address comes back
            // through emailError.
            submittedEmail = this.view!!.findViewById<EditText>(R.id.etEmail).text.toString().trim()
            passwordViewModel.getForgotPwdVerifyCode(submittedEmail)
        }

    }

    private fun observeViewModel() {
        val ld: LifecycleOwner = this

        // The cast needs a BaseAppCompatActivity host; any other host makes it throw.
        passwordViewModel.isLoading.observe(ld, Observer {
            it?.let {
                if (it) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else {
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })

        passwordViewModel.emailError.observe(ld, Observer {
            it?.let {
                // A false emission is ignored, so the message only appears when an error is
                // flagged.
                if (it) {
                    (activity as BaseAppCompatActivity).showSnackBar(getString(R.string.enter_valid_username))
                }
            }
        })

        passwordViewModel.checkResponse.observe(ld, Observer {
            it?.let {
                handleError(it)
            }
        })

        passwordViewModel.forgotCodeKey.observe(ld, Observer {
            it?.let {
                // An empty key is ignored, and the screen stays where it is.
                if (it.isNotEmpty()) {
                    (requireActivity() as BaseAppCompatActivity).showSnackBar(getString(R.string.verification_email_code_sent))

                    // The email captured at submit is passed on; the field is read only if
                    // none was captured, such as after the fragment was recreated.
                    val email = if (submittedEmail.isNotEmpty()) submittedEmail else view!!.findViewById<EditText>(R.id.etEmail).text.toString()
                    // The verify screen goes into flContainer on the back stack under this name,
                    // so going back returns here.
                    requireFragmentManager().addSlidingFragmentBackStack(VerifyUserFragment.newInstance(it,
                            email.trim()), "verify forgot password",  R.id.flContainer)
                }
            }
        })
    }
}
