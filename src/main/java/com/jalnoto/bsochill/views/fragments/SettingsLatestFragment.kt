/*
 * Builds the settings screen. Each row opens a sliding fragment, opens an external web page, or
 * asks whether to log out, and the toolbar gets a title and back navigation. Logout runs two
 * independent network calls from doLogout. The chat-service logout, on success, destroys the chat
 * service, clears stored preferences and replaces the activity with LoginActivity. A logout action
 * built from deviceData is also posted to the REST API. Neither call waits for the other, so their
 * callbacks can arrive in either order.
 */
package com.jalnoto.bsochill.views.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.repository.retrofit.ACTION_LOGOUT
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.views.activities.LoginActivity
import com.quickblox.chat.QBChatService
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsLatestFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_settings_latest
    }

    override fun bindViews(view: View) {

        // Uses this.view rather than the view parameter, so the fragment's view must already be
        // set when bindViews runs, or the !! throws.
        this.view!!.findViewById<LinearLayout>(R.id.llLogout)
            .setOnClickListener { logoutDialog() }

        // Each navigation row adds a new fragment into flContainer on the back stack and passes a
        // localized title string.
        this.view!!.findViewById<LinearLayout>(R.id.llManageAccount)
            .setOnClickListener { requireFragmentManager().addSlidingFragmentBackStack(ManageAccountFragment(), getString(R.string.manage_my_account), R.id.flContainer) }

        this.view!!.findViewById<LinearLayout>(R.id.llAnalytics)
            .setOnClickListener { requireFragmentManager().addSlidingFragmentBackStack(AnalyticsPager(), getString(R.string.analytics), R.id.flContainer) }

        this.view!!.findViewById<LinearLayout>(R.id.llTermsOfUse)
            .setOnClickListener {
                // Hands the address to any app that handles ACTION_VIEW, and this screen stays
                // underneath it.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.company.example/terms.html")
                    )
                )
            }

        this.view!!.findViewById<LinearLayout>(R.id.llPrivacyPolicy)
            .setOnClickListener {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.company.example/privacy.html")
                    )
                )
            }
    }

    override fun init() {
        setToolbar()
    }

    private fun setToolbar() {
        view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.settings)
        // The back arrow pops the top back-stack entry synchronously; if the fragment is detached,
        // fragmentManager is null and the tap does nothing.
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    private fun logoutDialog() {

        // Only YES leads to doLogout; NO has a null listener, so it just closes the dialog.
        AlertDialog.Builder(requireContext())
            .setMessage("Are you sure want to Logout?")
            .setNegativeButton("NO", null)
            .setPositiveButton("YES") { di: DialogInterface, _: Int ->
                di.dismiss()
                doLogout()
            }

            .create()
            .show()
    }

    private fun logoutQuickblox() {
        // getInstance returns the shared chat service, so destroying it in onSuccess affects every
        // user of that instance.
        val chatService = QBChatService.getInstance()
        chatService.isLoggedIn
        chatService
            .logout(object : QBEntityCallback<Void?> {
                // Finishing the current activity after starting LoginActivity keeps Back from
                // returning to the logged-in screens.
                override fun onSuccess(aVoid: Void?, bundle: Bundle?) {
                    chatService.destroy()
                    userPreferences.clearPrefs()
                    startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }

                // If chat logout fails, preferences are kept, the user stays on this screen and a
                // toast says so.
                override fun onError(e: QBResponseException?) {
                    showToast("Logout failed. Please try again.", context)
                }
            })
    }


    private fun doLogout() {
        logoutQuickblox()
        // Every deviceData field used here must be non-null, or a NullPointerException is thrown
        // before the request is sent, after the chat logout has already started.
        val pojoPostActionLogout = PostAction(
            ActionTypeID = ACTION_LOGOUT,
            ActionByUserID = deviceData!!.userID!!,
            ActionUponID = deviceData!!.userID!!,
            userID = deviceData!!.userID!!,
            userCredentials = deviceData!!.userAuthenticationKey!!,
            membershipTypeID = deviceData!!.membershipTypeID!!,
            userDeviceID = deviceData!!.userDeviceID!!,
            appID = APP_ID,
            appVersionID = VERSION_ID,
            apiKey = API_KEY,
            actionDuration = 0
        )
        // enqueue returns at once and delivers the response to the callback later, possibly after
        // this fragment is gone.
        RestClient.getClient().apiPostActions(pojoPostActionLogout)
            .enqueue(object : Callback<PojoActionResponse> {
                override fun onResponse(
                    call: Call<PojoActionResponse>,
                    response: Response<PojoActionResponse>
                ) {
                    if (response.body() != null) {
                        if (response.body() != null) {
                            // A nonzero apiResponseTypeID shows the server's message; for example
                            // 0 stays silent, while 1 shows apiResponseMessage.
                            if (response.body()!!.apiResponseTypeID != 0) {
                                // No toast is shown if the response arrives after this
                                // fragment is detached.
                                activity?.let {
                                    showToast(
                                        response.body()!!.apiResponseMessage,
                                        it
                                    )
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {}
            })
    }
}
