/*
 * Robolectric tests of the account flows run through the real screens: where the splash leads,
 * push routing, sign up, sign in, password reset and change, log out, expired session, required
 * update, chat login, country code and last seen. Each test sets up an account with signedIn or
 * registered, then taps views and types text as a user would. waitUntil waits for the asynchronous
 * work. Results are checked on the screen, in server.store, which holds the server's records, and
 * in the device's UserPreferences.
 */
package com.jalnoto.bsochill

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import com.jalnoto.bsochill.chat.qb.utils.AppSession
import com.jalnoto.bsochill.chat.qb.utils.QbDialogHolder
import com.jalnoto.bsochill.chat.qb.views.QbChatActivity
import com.jalnoto.bsochill.models.retrofitModels.request.UpdateQuickbloxUserID
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.LoginActivity
import com.jalnoto.bsochill.views.activities.SplashActivity
import com.jalnoto.bsochill.views.dialogFragments.UpdateCountryCodeDialog
import com.jalnoto.bsochill.views.fragments.ChangePasswordFragment
import com.jalnoto.bsochill.views.fragments.ForgotPassword
import com.jalnoto.bsochill.views.fragments.ManageAccountFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.fragments.SettingsLatestFragment
import com.jalnoto.bsochill.views.fragments.SignInFragment
import com.jalnoto.bsochill.views.fragments.SignUpFragment
import com.jalnoto.bsochill.views.fragments.UpdateRequired
import com.jalnoto.bsochill.views.fragments.VerifyUserFragment
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBDialogType
import com.quickblox.server.ChatServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class AccountTest : AppTest() {

    /**
     * A new UserPreferences on each access, so every check reads the values stored at that moment.
     */
    private val prefs get() = UserPreferences(RuntimeEnvironment.getApplication())

    /**
     * The fragment on top of flContainer, the container the login and settings screens are pushed
     * onto; null when it is empty.
     */
    private fun top(activity: AppCompatActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.flContainer)

    /**
     * view!! throws while the fragment has no view, so type and click come after shown().
     */
    private fun Fragment.type(id: Int, text: String) = view!!.findViewById<EditText>(id).setText(text)

    private fun Fragment.click(id: Int) = view!!.findViewById<View>(id).performClick()

    /** The fragment of type [T] on top of [activity]'s container, once its view is made. */
    private inline fun <reified T : Fragment> shown(activity: AppCompatActivity): T {
        // Also waits for the view, because type and click look up views inside it.
        waitUntil("${T::class.java.simpleName} shown") { top(activity) is T && top(activity)!!.view != null }
        return top(activity) as T
    }

    /**
     * Messages are checked by finding their text among all the texts under the window's decor
     * view.
     */
    private fun screenTexts(activity: AppCompatActivity) = texts(activity.window.decorView)

    /** A member the server knows, with nothing stored on this device. */
    private fun registered(name: String, password: String) = signedIn(name, password).also { prefs.clearPrefs() }

    /** Splash after its timer, then the Login screen. */
    private fun loginScreen(): LoginActivity {
        val splash = launch(SplashActivity::class.java)
        // Moves the clock 2500 ms, enough for the splash timer, before Login is followed.
        advance(2500)
        return follow(splash, LoginActivity::class.java)
    }

    private fun signInForm(login: LoginActivity, name: String, password: String): SignInFragment {
        // tvLogin on the Login screen opens SignInFragment.
        login.findViewById<View>(R.id.tvLogin).performClick()
        val form = shown<SignInFragment>(login)
        form.type(R.id.etUserName, name)
        form.type(R.id.etPassword, password)
        return form
    }

    /**
     * Only looks at the next started activity without taking it, so follow can still read it.
     */
    private fun waitForStart(from: AppCompatActivity) = waitUntil("an activity started") { shadowOf(from).peekNextStartedActivity() != null }

    /**
     * With a signed-in account the splash goes straight to Home and needs no clock step, as
     * loggedInSplashOpensHome shows.
     */
    private fun home(): HomeActivity = follow(launch(SplashActivity::class.java), HomeActivity::class.java)

    /** Profile tab, then its settings. */
    private fun settings(home: HomeActivity): SettingsLatestFragment {
        home.findViewById<View>(R.id.ivProfile).performClick()
        // ProfileFragment is looked for among all fragments, not only the top of flContainer.
        waitUntil("profile page") { home.supportFragmentManager.fragments.any { it is ProfileFragment && it.view != null } }
        home.supportFragmentManager.fragments.first { it is ProfileFragment }.click(R.id.ivSettings)
        return shown(home)
    }

    /** Taps the country named [name] in the country picker that is open. */
    private fun pickCountry(name: String) {
        // The country picker is an AlertDialog list. The test waits until it is showing.
        waitUntil("country picker") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // Picks the first item whose label starts with the name and " (". If there is none, the
        // index is -1 and the click fails.
        picker.clickOnItem(picker.items.indexOfFirst { it.startsWith("$name (") })
    }

    /**
     * Depth-first search for the first ListView under view; null if there is none.
     */
    private fun findList(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { findList(g.getChildAt(it)) }.firstOrNull() }

    /** A push's extras as the system hands them to the launcher. */
    private fun pushIntent(dialogId: String) = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        .putExtra("message", JSONObject().put("message", "hello").put("dialogId", dialogId).toString())
        .putExtra("UserID", "2")

    @Test
    fun loggedOutSplashOpensLoginAfterItsTimer() {
        // This path has no account, so only the timer moves the splash on.
        val splash = launch(SplashActivity::class.java)
        advance(2500)
        val login = follow(splash, LoginActivity::class.java)
        assertTrue(splash.isFinishing)
        assertTrue(login.window.decorView.isShown)
    }

    @Test
    fun loggedInSplashOpensHome() {
        // signedIn stores a login on the device, so the splash skips Login.
        signedIn("homer")
        val splash = launch(SplashActivity::class.java)
        val home = follow(splash, HomeActivity::class.java)
        assertTrue(splash.isFinishing)
        // Home opens on its first page.
        assertEquals(0, home.pagerItem)
    }

    @Test
    fun pushOfAKnownChatDialogOpensThatChat() {
        val me = signedIn("pia")
        val friend = ChatServer.get().createUser("friend", "Friend")
        val dialog = ChatServer.get().createDialog(me.quickBloxUserID.toInt(),
            QBChatDialog().apply { type = QBDialogType.PRIVATE; occupants = listOf(friend); name = "Friend" })
        // the running app holds it (its chat list loaded it)
        QbDialogHolder.getInstance().addDialog(dialog)
        // The push's "message" extra is JSON with the dialogId, which the chat screen receives as
        // chat_dialog_id.
        val chat = follow(launch(SplashActivity::class.java, pushIntent(dialog.dialogId)), QbChatActivity::class.java)
        assertEquals(dialog.dialogId, chat.intent.getStringExtra("chat_dialog_id"))
    }

    @Test
    fun pushOfAnUnknownChatDialogOpensHomeWithItsId() {
        signedIn("paul")
        // A dialog that is not held sends the id to Home inside dataBundle.
        val home = follow(launch(SplashActivity::class.java, pushIntent("dialog-not-held")), HomeActivity::class.java)
        assertEquals("dialog-not-held", home.intent.getBundleExtra("dataBundle").getString("chat_dialog_id"))
    }

    @Test
    fun signUpWithPhoneRegistersVerifiesAndOpensHome() {
        val login = loginScreen()
        login.findViewById<View>(R.id.tvSignUp).performClick()
        val form = shown<SignUpFragment>(login)
        // Phone sign-up is picked first, then the phone fields are filled.
        form.click(R.id.tvPhone)
        form.type(R.id.etUserName, "newbie")
        form.click(R.id.etCountryCode)
        pickCountry("India")
        form.type(R.id.etPhone, "9876543210")
        form.type(R.id.etPassword, "newbie-pass-1")
        form.click(R.id.etGender)
        // The gender choices are a ListView inside the latest popup window.
        val genders = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let { findList(it)!! }
        // Taps position 1. The assertion below expects gender 2 for this choice.
        genders.performItemClick(genders.getChildAt(1), 1, 1)
        form.click(R.id.btnSignUp)
        waitForStart(login)
        follow(login, HomeActivity::class.java)
        val user = server.store.users.values.single { it.username == "newbie" }
        // 91 comes from picking India. A phone sign-up must end with the user verified.
        assertEquals(listOf("9876543210", 91, 2, true), listOf(user.mobileNumber, user.countryCode, user.gender, user.verified))
        assertTrue(prefs.isAlreadyLogin)
        assertEquals(user.id, prefs.deviceData!!.userID)
    }

    @Test
    fun signUpWithAnInvalidEmailShowsItsMessageAndSendsNothing() {
        val login = loginScreen()
        login.findViewById<View>(R.id.tvSignUp).performClick()
        val form = shown<SignUpFragment>(login)
        form.type(R.id.etUserName, "newbie")
        form.type(R.id.etEmail, "newbie.mail.example")
        form.type(R.id.etPassword, "newbie-pass-1")
        // The user count is taken before the tap, to prove the server created no user.
        val users = server.store.users.size
        form.click(R.id.btnSignUp)
        // The invalid-email message shows without any request being sent.
        waitUntil("message") { login.getString(R.string.invalid_email) in screenTexts(login) }
        assertEquals(users, server.store.users.size)
    }

    @Test
    fun signInOpensHome() {
        // The server knows the account but the device stores nothing, so the splash leads to
        // Login.
        registered("sigrid", "sigrid-pass-1")
        val login = loginScreen()
        signInForm(login, "sigrid", "sigrid-pass-1").click(R.id.btnLogin)
        waitForStart(login)
        follow(login, HomeActivity::class.java)
        assertTrue(login.isFinishing)
        assertEquals("sigrid", prefs.deviceData!!.username)
    }

    @Test
    fun signInWithAWrongPasswordShowsTheServersMessageAndStays() {
        registered("sigrid", "sigrid-pass-1")
        val login = loginScreen()
        signInForm(login, "sigrid", "wrong-pass-1").click(R.id.btnLogin)
        // The server's own message text is shown on the screen.
        waitUntil("message") { "Invalid username or password" in screenTexts(login) }
        assertTrue(top(login) is SignInFragment)
        // A refused sign-in stores no login and leaves the activity open.
        assertFalse(login.isFinishing || prefs.isAlreadyLogin)
    }

    @Test
    fun forgottenPasswordSetsANewOneAndLogsIn() {
        val fern = registered("fern", "fern-old-pass")
        val login = loginScreen()
        // The fields are left empty, since the forgot-password link does not use them.
        signInForm(login, "", "").click(R.id.tvForgotPassword)
        val forgot = shown<ForgotPassword>(login)
        forgot.type(R.id.etEmail, "fern@mail.example")
        forgot.click(R.id.btnSubmit)
        val verify = shown<VerifyUserFragment>(login)
        // The single passcode on the server is the code the user would have received.
        verify.type(R.id.etVerification, server.store.passcodes.single().code)
        verify.click(R.id.btnVerify)
        val change = shown<ChangePasswordFragment>(login)
        change.type(R.id.etNewPwd, "fern-new-pass")
        change.type(R.id.etConfirmPwd, "fern-new-pass")
        change.click(R.id.btnSubmit)
        waitForStart(login)
        follow(login, HomeActivity::class.java)
        // The new password is stored, and the user ends up signed in without signing in again.
        assertEquals("fern-new-pass", server.store.users[fern.userID]!!.password)
        assertTrue(prefs.isAlreadyLogin)
    }

    @Test
    fun changePasswordFromSettingsManageAccount() {
        val chad = signedIn("chad", "chad-old-pass")
        val home = home()
        settings(home).click(R.id.llManageAccount)
        // From settings: Manage account, then Change password.
        shown<ManageAccountFragment>(home).click(R.id.tvChangePassword)
        val change = shown<ChangePasswordFragment>(home)
        change.type(R.id.etCurrentPwd, "chad-old-pass")
        change.type(R.id.etNewPwd, "chad-new-pass")
        change.type(R.id.etConfirmPwd, "chad-new-pass")
        change.click(R.id.btnSubmit)
        waitUntil("updated") { "password Updated" in screenTexts(home) }
        assertEquals("chad-new-pass", server.store.users[chad.userID]!!.password)
        // A password change gives a new auth key, and the device must store it too.
        assertEquals(server.store.users[chad.userID]!!.authKey, prefs.deviceData!!.userAuthenticationKey)
        // After the change the screen goes back to Manage account.
        assertTrue(top(home) is ManageAccountFragment)
    }

    @Test
    fun logOutFromSettingsOpensLoginAndTheOldCredentialsAreRefused() {
        val old = signedIn("lou")
        val home = home()
        // Logging out asks first. The positive button of the latest dialog confirms.
        settings(home).click(R.id.llLogout)
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForStart(home)
        follow(home, LoginActivity::class.java)
        assertFalse(prefs.isAlreadyLogin)
        // On log out the server drops the account's auth key.
        waitUntil("logout sent") { server.store.users[old.userID]!!.authKey == null }
        // A request with the old credentials must be refused, which shows as apiResponseTypeID
        // 6004.
        val answer = RestClient.getClient().apiUpdateQBUserID(UpdateQuickbloxUserID(old.userID, old.userAuthenticationKey,
            old.membershipTypeID, old.userDeviceID, APP_ID, VERSION_ID, API_KEY)).execute().body()!!
        assertEquals(6004, answer.apiResponseTypeID)
    }

    @Test
    fun sessionExpiredClearsPreferencesAndOpensLogin() {
        signedIn("sam")
        // signed in again elsewhere: the stored key is superseded
        RestClient.getClient().apiSignIn("sam", "secret-pass-1", "other-device", "6", APP_ID, VERSION_ID, API_KEY, "127.0.0.1", "").execute()
        val home = home()
        // Home finds the stored key no longer valid. It clears the login and starts Login.
        waitUntil("login opened") { shadowOf(home).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertFalse(prefs.isAlreadyLogin)
        assertTrue(home.isFinishing)
    }

    @Test
    fun updateRequiredOpensUpdateRequired() {
        registered("uma", "uma-pass-123")
        // Raising the server's minimum app version makes sign-in demand an update.
        server.store.minAppVersionID = 151
        val login = loginScreen()
        signInForm(login, "uma", "uma-pass-123").click(R.id.btnLogin)
        shown<UpdateRequired>(login)
        // A sign-in that demands an update stores no login.
        assertFalse(prefs.isAlreadyLogin)
    }

    @Test
    fun homeLogsIntoChatWithTheChatUserIdItFetched() {
        val quinn = signedIn("quinn")
        home()
        // Home fetches the chat user id from the server. It must be saved in the preferences and
        // then used for the chat session.
        val chatId = server.store.users[quinn.userID]!!.quickBloxUserID
        waitUntil("chat user id saved") { prefs.quickbloxUserID == chatId }
        waitUntil("chat session") { AppSession.user?.id?.toLong() == chatId }
        // The chat login name is the app's userID as text.
        assertEquals(quinn.userID.toString(), AppSession.user!!.login)
    }

    @Test
    fun homeAsksAUserWithoutACountryCodeForOne() {
        val cora = signedIn("cora")
        val home = home()
        // The country dialog is looked up after 600 ms by its tag "update Country". If it is
        // missing, the cast fails.
        advance(600)
        val dialog = home.supportFragmentManager.findFragmentByTag("update Country") as UpdateCountryCodeDialog
        dialog.click(R.id.tvSelectCountry)
        pickCountry("India")
        dialog.click(R.id.btnUpdate)
        // The picked code must reach both the device's stored data and the server.
        waitUntil("country code saved") { prefs.deviceData!!.countryCode == 91 }
        assertEquals(91, server.store.users[cora.userID]!!.countryCode)
    }

    @Test
    fun backOnTheHomeTabSendsTheLastSeenTime() {
        val lee = signedIn("lee")
        val home = home()
        // Back on the Home tab sends the last seen time and closes Home.
        home.onBackPressed()
        waitUntil("last seen sent") { server.store.users[lee.userID]!!.lastSeenTime.isNotEmpty() }
        assertTrue(home.isFinishing)
    }
}
