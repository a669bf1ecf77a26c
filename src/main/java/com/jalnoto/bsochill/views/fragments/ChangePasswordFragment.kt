/*
 * Lets the user set a new password, either by resetting it with forgot-password verification data
 * or by changing it while logged in, and then reacts to the view model's results. The mode depends
 * on whether a "data" parcelable was passed in the arguments. init reads that value, and it then
 * sets the toolbar title, whether the current-password field is shown, which view model call the
 * submit button makes, and what happens after success. Validation errors, the loading state,
 * success and failure all come back through LiveData observers that are registered in bindViews.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.FPResetData
import com.jalnoto.bsochill.viewModels.PasswordViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import kotlinx.android.synthetic.main.fragment_change_password.*

class ChangePasswordFragment : BaseFragment() {

    private lateinit var passwordViewModel : PasswordViewModel
    // Non-null only when the fragment was built with newInstance. A fragment created with no
    // arguments stays in change-password mode.
    private var resetData: FPResetData? = null

    override fun getLayoutId(): Int = R.layout.fragment_change_password

    override fun bindViews(view: View) {
        passwordViewModel = ViewModelProviders.of(this).get(PasswordViewModel::class.java)

        observeViewModel()

        // With reset data the password is set from the forgot-password flow, otherwise it is changed
        btnSubmit.setOnClickListener {
            if(resetData != null){
                // The reset call sends the trimmed new and confirm values together with the
                // verification key, code and email carried over from the forgot-password step.
                resetData?.let { data ->
                    passwordViewModel.resetPassword(etNewPwd.text.toString().trim(),etConfirmPwd.text.toString().trim()
                            ,data.verificationKey,data.verificationCode,data.email)
                }
            }else{
                changePassword()
            }
        }

    }

    private fun changePassword() {
        val deviceData = getDeviceData()
        // If getDeviceData returns null, nothing is sent and no message is shown.
        deviceData?.let {
            passwordViewModel.changePassword(etCurrentPwd.text.toString().trim(), etNewPwd.text.toString().trim(),
                    etConfirmPwd.text.toString().trim(), it.userID,it.userAuthenticationKey,it.membershipTypeID,it.userDeviceID)
        }
    }

    override fun init() {
        // If the arguments or the key are missing, resetData stays null.
        resetData = arguments?.getParcelable("data")

        setToolbar()
        setInitialView()
    }

    private fun setInitialView() {
        if(resetData != null)
            // The reset path never reads etCurrentPwd, so the field is hidden in that mode.
            etCurrentPwd.visibility = View.GONE
    }

    private fun setToolbar() {
        tvTbTitle.text = getString(if (resetData != null){
            R.string.set_password
        }else R.string.change_password)
        (incToolbar as Toolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    private fun observeViewModel() {
        // The owner is captured here because inside apply, this refers to the view model.
        val owner = this
        passwordViewModel.apply {
            isLoading.observe(owner, Observer {
                // A null value is ignored. True shows the activity's progress dialog and false
                // dismisses it.
                it?.let {
                    if(it) (activity as BaseAppCompatActivity).showDialog() else (activity as BaseAppCompatActivity).dismissDialog()
                }
            })

            currentPwdError.observe(owner, Observer { isEmpty ->
                isEmpty?.let {
                    if(it) (requireActivity() as BaseAppCompatActivity).showSnackBar("Enter current password")
                }
            })

            newPwdError.observe(owner, Observer {error ->
                error?.let {
                    // Codes 1 to 3 map to these messages. Any other value shows nothing.
                    when(it){
                        1 -> (requireActivity() as BaseAppCompatActivity).showSnackBar("Enter New Password")
                        2 -> (requireActivity() as BaseAppCompatActivity).showSnackBar("Enter Confirm Password")
                        3 -> (requireActivity() as BaseAppCompatActivity).showSnackBar("Password doesn't match")
                    }
                }
            })


            loginResponse.observe(owner, Observer { userData ->
                userData?.let {
                    // In reset mode the returned user is stored as a full login and HomeActivity
                    // is opened. The current activity is finished so that Back does not return to
                    // it.
                    if(resetData != null){
                        userPreferences.userLogin(it)
                        startActivity(Intent(requireActivity(), HomeActivity::class.java))
                        activity?.finish()
                    }else{
                        // In change mode only the stored user is updated, and the fragment returns
                        // to the previous screen.
                        userPreferences.updateUserInitial(it)
                        (requireActivity() as BaseAppCompatActivity).showSnackBar("password Updated")
                        fragmentManager?.popBackStackImmediate()
                    }
                }
            })

            // Responses that are not successful go to BaseFragment's handleError.
            checkResponse.observe(owner, Observer {pojoCheckResponse ->
                pojoCheckResponse?.let { response->
                    handleError(response)
                }
            })
        }
    }

    companion object {
        /**
         * Builds the reset-mode fragment by storing the data under the same "data" key that init
         * reads.
         */
        fun newInstance(data:FPResetData): ChangePasswordFragment{
            val fragment = ChangePasswordFragment()
            val bundle = Bundle()
            bundle.putParcelable("data",data)
            fragment.arguments = bundle

            return fragment
        }
    }
}
