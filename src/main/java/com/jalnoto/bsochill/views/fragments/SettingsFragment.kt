/*
 * Runs the settings screen: a notifications switch, links to the theme, blocked-user and password
 * screens, and logout. Toggling the switch updates the local flag, the row's views and the stored
 * device data, and then the server through SettingsViewModel. The view model's loading state locks
 * the switch until it settles. Logout asks for confirmation, then starts the chat sign-out and
 * posts a logout action to the REST API side by side. Only the chat sign-out's success clears
 * preferences and opens LoginActivity.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.ACTION_LOGOUT
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.showToast
import com.jalnoto.bsochill.viewModels.SettingsViewModel
import com.jalnoto.bsochill.views.activities.LoginActivity
import com.quickblox.chat.QBChatService
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsFragment : BaseFragment() {

    /**
     * This is assigned in bindViews, so observeViewModel and updateNotifications rely on bindViews
     * having run first.
     */
    private lateinit var settingsViewModel: SettingsViewModel

    private var isNotificationsEnabled: Boolean = false

    override fun bindViews(view: View) {
        settingsViewModel = ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        observeViewModel()

        // The flag is set first because setCheckedViews and the stored device data both read it,
        // and updateNotifications sends it last. Setting isChecked to the value it already holds
        // does not fire this listener again.
        requireView().findViewById<SwitchCompat>(R.id.swNotifications).setOnCheckedChangeListener { _, isChecked ->
            isNotificationsEnabled = isChecked

            setCheckedViews()

            // With no device data the choice is neither saved nor, through updateNotifications,
            // sent.
            deviceData?.let {
                it.isNotificationsEnabled = isNotificationsEnabled
                userPreferences.updateUserInitial(it)
            }

            updateNotifications()
        }

        requireView().findViewById<TextView>(R.id.tvThemePicker).setOnClickListener {
            val fragmentThemes = ThemesListFragment()
            requireFragmentManager().addSlidingFragmentBackStack(fragmentThemes, "Themes Fragment", R.id.flContainer)
        }

        requireView().findViewById<TextView>(R.id.tvBlockedUsers).setOnClickListener {
            val fragmentThemes = BlockedUsersFragment()
            requireFragmentManager().addSlidingFragmentBackStack(fragmentThemes, getString(R.string.blocked_users), R.id.flContainer)
        }

        requireView().findViewById<TextView>(R.id.tvChangePassword).setOnClickListener {
            val fragmentThemes = ChangePasswordFragment()
            requireFragmentManager().addSlidingFragmentBackStack(fragmentThemes, getString(R.string.change_password), R.id.flContainer)
        }

        requireView().findViewById<TextView>(R.id.tvLogout).setOnClickListener {
            logoutDialog()
        }
    }

    private fun updateNotifications() {
        deviceData?.let {
            settingsViewModel.updateNotificationStatus(
                isNotificationsEnabled, deviceData!!.userID,
                deviceData!!.userAuthenticationKey, deviceData!!.membershipTypeID, deviceData!!.userDeviceID
            )
        }
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. A null value
        // leaves the switch as it was.
        settingsViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            isLoading?.let {
                requireView().findViewById<SwitchCompat>(R.id.swNotifications).isEnabled = !it
            }
        })
    }

    override fun init() {
        setToolbar()
        // The switch defaults to on when no device data is stored.
        isNotificationsEnabled = deviceData?.isNotificationsEnabled ?: true
        setCheckedViews()
    }

    private fun setCheckedViews() {
        //Notifications
        requireView().findViewById<LinearLayout>(R.id.llNotification).visibility = if (deviceData != null &&
            deviceData!!.membershipTypeID == 1
        )
            View.GONE
        else View.VISIBLE
        requireView().findViewById<SwitchCompat>(R.id.swNotifications).isChecked = isNotificationsEnabled
    }

    private fun setToolbar() {
        requireView().findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.settings)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_settings
    }

    private fun logoutDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage("Are you sure want to Logout?")
            .setNegativeButton("NO", null)
            .setPositiveButton("YES") { dialog, _ ->
                dialog.dismiss()
                doLogout()
            }
            .create()
            .show()
    }

    private fun logoutQuickblox() {
        val service = QBChatService.getInstance()
        service.isLoggedIn
        // Prefs are cleared and LoginActivity opened only after the chat logout succeeds. On error
        // the user stays on this screen, stays signed in locally and a toast says so.
        service.logout(object : QBEntityCallback<Void> {
            override fun onSuccess(qbResponse: Void?, bundle: Bundle?) {
                // Preferences are cleared before LoginActivity starts, and finish keeps Back from
                // returning to this signed-out screen.
                service.destroy()
                userPreferences.clearPrefs()
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
                requireActivity().finish()
            }

            override fun onError(error: QBResponseException?) {
                showToast("Logout failed. Please try again.", context)
            }
        })
    }

    private fun doLogout() {
        // This only starts the chat sign-out, and its callback arrives later. The REST logout
        // below is sent whatever that outcome is.
        logoutQuickblox()

        // Each of these must be non-null, or the !! throws and the REST logout is never sent,
        // although the chat sign-out has already started.
        val userId = deviceData!!.userID!!
        val userAuthenticationKey = deviceData!!.userAuthenticationKey!!
        val membershipTypeId = deviceData!!.membershipTypeID!!
        val userDeviceId = deviceData!!.userDeviceID!!
        val appId = APP_ID
        val xApiKey = API_KEY
        // userId fills three separate fields of the action.
        val postAction = PostAction(
            ACTION_LOGOUT, userId, userId, userId, userAuthenticationKey,
            membershipTypeId, userDeviceId, appId, VERSION_ID, xApiKey, 0
        )

        val postActionCall = RestClient.getClient().apiPostActions(postAction)
        postActionCall
            .enqueue(object : Callback<PojoActionResponse> {
                override fun onResponse(
                    call: Call<PojoActionResponse>,
                    response: Response<PojoActionResponse>
                ) {
                    if (response.body() != null) {
                        val response = response.body()
                        response?.let {
                            // A response type of 0 passes silently, and any other type shows the
                            // server's message. activity?.let skips the toast once the fragment is
                            // detached.
                            if (it.apiResponseTypeID != 0) {
                                activity?.let { act -> showToast(it.apiResponseMessage, act) }
                            }
                        }
                    }
                }

                // Network failures are ignored, so what the user sees comes from the chat sign-out
                // alone.
                override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {}
            })
    }
}
