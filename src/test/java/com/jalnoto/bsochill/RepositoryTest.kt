/*
 * Tests the stored login and the view models directly, with no screens. Each test calls a view
 * model method, waits for a LiveData value to appear and then checks that value. The last test
 * chains a flow across several view models. It runs sign-up, verification and sign-in, then a post
 * sent through the upload client, a feed load, and a follow that shows up in the followers list.
 */
package com.jalnoto.bsochill

import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.createPartFromFile
import com.jalnoto.bsochill.repository.retrofit.createPartFromString
import com.jalnoto.bsochill.viewModels.ChannelViewModel
import com.jalnoto.bsochill.viewModels.SignInViewModel
import com.jalnoto.bsochill.viewModels.SignUpViewModel
import com.jalnoto.bsochill.viewModels.UserProfileViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The repository and the view models against the REST stand-in. */
class RepositoryTest : AppTest() {
    /**
     * Read on each use, so it is always the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aStoredLoginSurvivesANewPreferencesAndClearPrefsEndsIt() {
        val login = signedIn("dora")
        val prefs = UserPreferences(app)
        assertTrue(prefs.isAlreadyLogin)
        // A fresh UserPreferences reads the stored login back, so the login holds across
        // instances.
        assertEquals(login.userID, prefs.deviceData!!.userID)
        prefs.clearPrefs()
        // clearPrefs clears the stored copy, not only this object: new instances see no login and
        // no device data.
        assertFalse(UserPreferences(app).isAlreadyLogin)
        assertNull(UserPreferences(app).deviceData)
    }

    @Test
    fun anErrorEnvelopeReachesCheckResponseWithItsCode() {
        signedIn("erin")
        val signIn = SignInViewModel(app)
        // A wrong password makes the server answer with an error envelope. That envelope lands in
        // checkResponse with its status and error id, while the success LiveData stays null.
        signIn.userSignIn("erin", "not-her-password", "127.0.0.1")
        waitUntil("the answer") { signIn.checkResponse.value != null }
        val check = signIn.checkResponse.value!!
        assertEquals(3, check.status)
        assertEquals(6001, check.errorId)
        assertTrue(check.errorString!!.isNotEmpty())
        assertNull(signIn.apiResponseObject.value)
    }

    @Test
    fun viewModelsRegisterVerifySignInLoadAFeedAndAFollowShowsInTheFollowers() {
        val signUp = SignUpViewModel(app)
        signUp.userSignUp(false, true, "fred", "fred@mail.example", "fred-pass-1", null, "", "")
        waitUntil("a user id") { signUp.responseUserId.value != null }
        val signIn = SignInViewModel(app)
        // Verification uses the user id that sign-up answered with.
        signIn.verifyUser(signUp.responseUserId.value!!, "fred", "fred-pass-1", "", "", "", false, "127.0.0.1")
        waitUntil("verified") { signIn.apiResponseObject.value != null }
        // Cleared so that the wait below can only end on the sign-in's own answer, not the one
        // left by verification.
        signIn.apiResponseObject.value = null
        signIn.userSignIn("fred", "fred-pass-1", "127.0.0.1")
        waitUntil("signed in") { signIn.apiResponseObject.value != null }
        val fred = signIn.apiResponseObject.value!!

        // Another member posts, through the upload client as the upload job does.
        val gina = signedIn("gina")
        val photo = File(app.cacheDir, "p.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        // Every form field is sent as a text part, so numbers are turned into strings first.
        val parts = mapOf("UserID" to gina.userID, "UserCredentials" to gina.userAuthenticationKey, "MembershipTypeID" to 1,
            "UserDeviceID" to gina.userDeviceID, "AppID" to "1", "AppVersionID" to "150", "ApiKey" to "local", "PostTypeID" to 4,
            "PostTypeIDs" to "1", "PostText" to "hello", "ChallengeID" to -1).mapValues { createPartFromString(it.value.toString()) }
        // execute() sends the post and blocks until the answer, so the post is stored before the
        // feed is read.
        RestClient.uploadClient.uploadPost(parts, listOf(createPartFromFile("0", photo))).execute()

        val channels = ChannelViewModel()
        channels.getChannelPosts(null, 1, fred.userID, fred.userAuthenticationKey, fred.membershipTypeID, fred.userDeviceID, true)
        waitUntil("the feed") { channels.channelPosts.value != null }
        // The new member's feed must hold just the other member's one post.
        assertEquals(listOf("hello"), channels.channelPosts.value!!.map { it.postText })

        val profile = UserProfileViewModel(app)
        profile.followUser(0, gina.userID, fred.userID, fred.userAuthenticationKey, fred.membershipTypeID, fred.userDeviceID)
        // disableFollow turning false marks the follow request as answered.
        waitUntil("followed") { profile.disableFollow.value == false }
        profile.getFollowers(gina.userID, "", null, gina.userID, gina.userAuthenticationKey, gina.membershipTypeID, gina.userDeviceID, true)
        waitUntil("the followers") { profile.followerList.value != null }
        // The followed member's followers list now holds only the new member.
        assertEquals(listOf(fred.userID), profile.followerList.value!!.map { it.userID })
    }
}
