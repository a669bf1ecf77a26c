/*
 * Runs the app's main screen: a four-page ViewPager switched by bottom-bar icons, plus QuickBlox
 * chat login, an upload-progress bar and back navigation. The init method gets both view models,
 * registers their observers and logs in when device data exists. It then reads the launch bundle,
 * wires the clicks and attaches the pager adapter, whose lazy construction reads the notification
 * fields, so the bundle must be read first. Every tab action sets selectedPosition and then calls
 * setPositionView, which restyles the bar and moves the pager. While resumed, a local receiver
 * shows upload results, and onDestroy cancels pending jobs except POST_STORY_JOB_ID.
 */
package com.jalnoto.bsochill.views.activities

import android.app.Activity
import android.app.job.JobScheduler
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.WindowManager

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.chat.qb.utils.AppSession
import com.jalnoto.bsochill.chat.qb.utils.LoginType
import com.jalnoto.bsochill.chat.qb.utils.login
import com.jalnoto.bsochill.chat.qb.views.QbChatActivity
import com.jalnoto.bsochill.chat.qb.viewModel.HomeViewModel
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.POST_STORY_JOB_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.getCurrentCommentTime
import com.jalnoto.bsochill.viewModels.SignInViewModel
import com.jalnoto.bsochill.views.adapters.MainPagerAdapter
import com.jalnoto.bsochill.views.dialogFragments.UpdateCountryCodeDialog
import com.jalnoto.bsochill.views.fragments.ChallengeJobPager
import com.jalnoto.bsochill.views.fragments.ChallengesFragment
import com.jalnoto.bsochill.views.fragments.ChatConnectionsFragment
import com.jalnoto.bsochill.views.fragments.InstaPostsFragment
import com.jalnoto.bsochill.views.fragments.PostDetailPagerFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.viewInterfaces.UpdateChatList
import com.jalnoto.bsochill.views.viewInterfaces.UpdateHome
import com.quickblox.auth.QBAuth
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.model.QBUser

import kotlinx.android.synthetic.main.activity_home.*

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen layout and transparent status bar come from the two overrides below; init is the entry
 * point called by the base activity.
 */
class HomeActivity : BaseAppCompatActivity() {
    override fun getLayoutId() = R.layout.activity_home
    override fun isStatusBarTransparent() = true

    private lateinit var homeView: HomeViewModel
    private lateinit var signInViewModel: SignInViewModel

    private var dataBundle: Bundle? = null
    /**
     * Public callbacks assigned from outside; while null, the matching onActivityResult branch
     * does nothing.
     */
    var updateHome: UpdateHome? = null
    var updateChatList: UpdateChatList? = null
    /**
     * Current tab index, 0 to 3, matching the pager page and the bottom-bar icon order.
     */
    private var selectedPosition = 0
    /**
     * These nullable fields start non-null and must stay so until mainAdapter is built, because
     * its initializer unwraps them with !!.
     */
    private var isFromNotification: Boolean? = false
    private var notificationType: Int? = 0
    private var senderUserID: Int? = 0
    private var chatDialogId: String? = null
    private var countDemoScreen: Int? = 0
    /**
     * Built on first access at the vpMain.adapter assignment, after retrieveBundleData, so the
     * notification values from the launch bundle reach the adapter.
     */
    private val mainAdapter: MainPagerAdapter by lazy { MainPagerAdapter(supportFragmentManager, isFromNotification!!, notificationType!!, senderUserID!!) }

    override fun init() {
        homeView = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        signInViewModel = ViewModelProviders.of(this).get(SignInViewModel::class.java)
        observeViewModel()

        // With no device data there is no login here and no QuickBlox id fetch below.
        if (userPreferences.deviceData != null) {
            val user = QBUser()
            user.login = userPreferences.deviceData?.userID.toString()
            user.password = "<QB_USER_PASSWORD>"
            login(this@HomeActivity, user, signInViewModel)
        }

        // When no QuickBlox id is saved, the view model fetches one and the quickbloxUserID
        // observer logs in again after saving it, so one launch can log in twice.
        if (userPreferences.quickbloxUserID == null) {
            userPreferences.deviceData?.apply {
                homeView.updateQuickbloxUserID(userID, userAuthenticationKey, membershipTypeID, userDeviceID)
            }
        }

        countDemoScreen = userPreferences.demoScreenCount
        // The demo overlay shows while the count is below 2; counts 0 and 1 show it, 2 or more
        // hide it.
        ivDemo.visibility = if (countDemoScreen!! < 2) View.VISIBLE else View.GONE
        retrieveBundleData()
        onClickViews()
        vpMain.adapter = mainAdapter
        // Keeps up to four pages on each side of the current one alive, so switching among the
        // four tabs does not rebuild them.
        vpMain.offscreenPageLimit = 4
        // Notification type 15 goes through the profile click handler, which sets position 3 and
        // moves the pager itself, so setPositionView is not called here.
        if (isFromNotification!! && notificationType != null && notificationType == 15) {
            ivProfile.performClick()
        } else {
            setPositionView()
        }
        // Runs last so the dialog is posted after the pager is set up.
        updateCountryCodeBackground()
    }

    private fun observeViewModel() {
        // Fires when the fetch started in init returns; a null value is ignored.
        homeView.quickbloxUserID.observe(this, Observer {
            it?.let { id ->
                userPreferences.saveQuickbloxUserID(id)
                val user = QBUser()
                user.login = userPreferences.deviceData?.userID.toString()
                user.password = "<QB_USER_PASSWORD>"
                login(this@HomeActivity, user, signInViewModel)
            }
        })
        signInViewModel.qbLoginResponse.observe(this, Observer {
            it?.let { user ->
                AppSession.startSession(LoginType.EMAIL, user, QBAuth.getBaseService().token)
                userPreferences.saveUser(user)
                // A chat push whose dialog was not held opens that chat once the session is up.
                chatDialogId?.let { id -> openChat(id) }
                // Cleared after use so the second qbLoginResponse observer, or a later login, does
                // not open the same chat again.
                chatDialogId = null
            }
        })

        // Both observers on qbLoginResponse run for each login, in registration order. The chat
        // login can answer before the QuickBlox user id is saved; the id is then left to its fetch.
        signInViewModel.qbLoginResponse.observe(this, Observer {
            it?.let { user ->
                AppSession.startSession(LoginType.EMAIL, user, QBAuth.getBaseService().token)
                userPreferences.saveUser(user)
                userPreferences.quickbloxUserID?.let { id -> userPreferences.saveQuickbloxUserID(id) }
            }
        })
    }

    private fun retrieveBundleData() {
        // Without a "dataBundle" extra every notification field keeps its default.
        dataBundle = intent?.getBundleExtra("dataBundle")
        dataBundle?.run {
            isFromNotification = getBoolean("isFromNotification")
            // Bundle.getInt returns 0 for a missing key, so notificationType is never null after
            // this line.
            notificationType = dataBundle?.getInt("notificationType")
            // senderUserID keeps its default 0 unless the key is present.
            if (dataBundle?.containsKey("senderUserID") == true) senderUserID = dataBundle?.getInt("senderUserID")
            chatDialogId = getString("chat_dialog_id")
        }
    }

    /**
     * Fetches the dialog asynchronously and only then starts the chat screen, passing the dialog
     * itself, its id and name, and position -1.
     */
    private fun openChat(dialogId: String) {
        QBRestChatService.getChatDialogById(dialogId).performAsync(object : QBEntityCallback<QBChatDialog> {
            override fun onSuccess(dialog: QBChatDialog, params: Bundle) {
                val intent = Intent(this@HomeActivity, QbChatActivity::class.java)
                intent.putExtra("chat_dialog_id", dialogId)
                intent.putExtra("position", -1)
                intent.putExtra("extra_dialog_id", dialog)
                intent.putExtra("User NAme", dialog.name)
                startActivity(intent)
            }

            override fun onError(e: QBResponseException) {
                // Falls back to a fixed text when the exception has no message.
                showSnackBar(e.message ?: "Unable to open chat")
            }
        })
    }

    private fun updateCountryCodeBackground() {
        // A country code of -1 triggers the dialog; it is posted 500 ms later and skipped if the
        // activity was destroyed in between.
        if (userPreferences.deviceData != null && userPreferences.deviceData!!.countryCode == -1) {
            Handler().postDelayed({
                if (!isDestroyed) {
                    UpdateCountryCodeDialog().show(supportFragmentManager, "update Country")
                }
            }, 500)
        }
    }

    private fun onClickViews() {
        // The home tab hides the status bar and the other tabs show it; tapping the tab already
        // selected scrolls its page to the top instead of switching.
        ivHome.setOnClickListener {
            hideStatusBar()
            if (selectedPosition == 0) handleScrollToTop()
            else openHome()
        }
        ivExplore.setOnClickListener {
            showStatusBar()
            if (selectedPosition == 1) handleScrollToTop()
            else {
                selectedPosition = 1
                setPositionView()
            }
        }
        ivWallet.setOnClickListener {
            showStatusBar()
            if (selectedPosition == 2) handleScrollToTop()
            else {
                selectedPosition = 2
                setPositionView()
            }
        }
        ivProfile.setOnClickListener {
            showStatusBar()
            if (selectedPosition == 3) handleScrollToTop()
            else {
                selectedPosition = 3
                setPositionView()
            }
        }

        ivDemo.setOnClickListener {
            // The count only grows while it is at most 2, so it stops at 3: a tap at 2 stores 3, a
            // tap at 3 stores nothing.
            if (userPreferences.demoScreenCount <= 2)
                userPreferences.setDemoScreenCount(userPreferences.demoScreenCount + 1)
            ivDemo.visibility = View.GONE

        }

        ivUpload.setOnClickListener {
            startActivity(Intent(this, CameraActivity::class.java))
        }
    }

    private fun handleScrollToTop() {
        // Gets the fragment for the visible page; each cast below assumes the page at that
        // position is of the named class, otherwise a ClassCastException is thrown.
        val fragment: Fragment = mainAdapter.instantiateItem(vpMain, vpMain.currentItem) as Fragment
        when (selectedPosition) {
            0 -> (fragment as PostDetailPagerFragment).scrollToTop()

            1 -> (fragment as InstaPostsFragment).scrollToTop()

            2 -> {
                // the third page depends on the build flavor
                when ("BsoChill") {
                    "BsoChill" -> (fragment as ChallengeJobPager).scrollToTop()
                    "GoGoGaming" -> fragment as ChallengesFragment
                }

            }

            3 -> (fragment as ProfileFragment).scrollToTop()
        }
    }

    private fun showStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun hideStatusBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Also scrolls the home page to the top after switching back to it.
     */
    private fun openHome() {
        hideStatusBar()
        selectedPosition = 0
        setPositionView()
        handleScrollToTop()
    }

    /**
     * Styling is updated before the pager moves, so the bar reflects the new position at once.
     */
    private fun setPositionView() {
        setSelectedView()
        vpMain.currentItem = selectedPosition
    }

    private fun setSelectedView() {
        // Page 0 gets a selected bar, hides viewTool and tints all four icons white; pages 1 to 3
        // show viewTool and clear the tint.
        llBottomBar.isSelected = selectedPosition == 0
        viewTool.visibility = if (selectedPosition == 0) View.GONE else View.VISIBLE
        ivHome.isSelected = selectedPosition == 0
        ivExplore.isSelected = selectedPosition == 1
        ivWallet.isSelected = selectedPosition == 2
        ivProfile.isSelected = selectedPosition == 3
        if (selectedPosition == 0) {
            ivHome.setColorFilter(Color.WHITE)
            ivExplore.setColorFilter(Color.WHITE)
            ivWallet.setColorFilter(Color.WHITE)
            ivProfile.setColorFilter(Color.WHITE)
        } else {
            ivHome.setColorFilter(null)
            ivExplore.setColorFilter(null)
            ivWallet.setColorFilter(null)
            ivProfile.setColorFilter(null)
        }
    }


    /**
     * Back first pops fragment back-stack entries, then returns from any other page to home, and
     * only on the home page reports the last-seen time and leaves.
     */
    override fun onBackPressed() {
        val supportFragmentManager = supportFragmentManager
        if (supportFragmentManager.backStackEntryCount > 0) {
            if (supportFragmentManager.findFragmentByTag(getString(R.string.chat_connections)) != null) {
                val fragment = supportFragmentManager.findFragmentByTag(getString(R.string.chat_connections))
                // The cast assumes the fragment under this tag is a ChatConnectionsFragment; the
                // refresh event is posted only when it is visible, before the pop.
                if ((fragment as ChatConnectionsFragment).isVisible) {
                    EventBus.getDefault().post("RefreshChatList")
                }
            }
            supportFragmentManager.popBackStackImmediate()
        } else {
            if (vpMain.currentItem != 0) {
                openHome()
            } else {
                updateLastSeenTime()
                super.onBackPressed()
            }
        }
    }

    private fun updateLastSeenTime() {
        userPreferences.deviceData?.apply {
            // Sends the current time as last seen; both callbacks are empty, so the activity
            // finishes without waiting for the result.
            RestClient.getClient().apiLastSeen(getCurrentCommentTime(), userID, userAuthenticationKey, membershipTypeID, userDeviceID, APP_ID, VERSION_ID, API_KEY)
                    .enqueue(object : Callback<Void> {
                        override fun onFailure(call: Call<Void>, t: Throwable) {
                        }

                        override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        }
                    })
        }
    }

    override fun onPause() {
        super.onPause()
        // The receiver only listens between onResume and onPause, so upload broadcasts sent while
        // paused are not seen; onResume re-reads the job scheduler to set the bar instead.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the tab styling and page each time the screen comes back to the front.
        setPositionView()
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("Update Upload"));
        llUploading.visibility = if (checkJobScheduled()) View.VISIBLE else View.GONE
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Only intents carrying "completed" are handled; any of them hides the uploading bar,
            // and false shows the sender's message.
            if (intent != null && intent.hasExtra("completed")) {
                llUploading.visibility = View.GONE
                val status = intent.getBooleanExtra("completed", true)
                if (status) {
                    showSnackBar("upload successful")
                } else {
                    showSnackBar(intent.getStringExtra("message"))
                }
            }
        }
    }

    /**
     * True when any pending job has id 121, scanning the scheduler's whole pending list.
     */
    private fun checkJobScheduled(): Boolean {
        val tm = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        for (jobInfo in tm.allPendingJobs) {
            if (jobInfo.id == 121) {
                return true
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        val systemService = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Cancels every job this app has scheduled, except the pending upload job that drives the
        // uploading bar, whenever this activity is destroyed.
        for (jobInfo in systemService.allPendingJobs) {
            if (jobInfo.id != POST_STORY_JOB_ID) systemService.cancel(jobInfo.id)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 13, a refreshBack result reloads the feed only if the home page is showing.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("refreshBack")) {
                if (vpMain.currentItem == 0)
                    updateHome?.updateHome()
            }
        } else if (requestCode == 14 && resultCode == Activity.RESULT_OK && data != null) {
            // For request 14, the chat screen's result is forwarded when a listener is set;
            // missing extras arrive as -1 for position and type and false for moveToTop.
            if (data.hasExtra("position") && updateChatList != null) {
                updateChatList!!.updateChats(data.getIntExtra("position", -1),
                        data.getStringExtra("lastMessageContent"),
                        data.getIntExtra("lastMessageType", -1),
                        data.getStringExtra("lastSeenTime"),
                        data.getBooleanExtra("moveToTop", false))
            }
        }
    }

    /**
     * Index of the page currently shown, read live from the pager.
     */
    val pagerItem: Int get() {
        return vpMain.currentItem
    }

    fun stopAllPlayers() {
        // Assumes page 0 is a PostDetailPagerFragment and calls its onStop directly, without a
        // lifecycle change.
        val post = vpMain.adapter?.instantiateItem(vpMain, 0) as PostDetailPagerFragment
        post.onStop()
    }
}
