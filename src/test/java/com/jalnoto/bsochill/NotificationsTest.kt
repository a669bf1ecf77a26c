/*
 * Robolectric tests that drive the app's notification features end to end: the notifications
 * screen's tabs, paging and row taps, and the messaging service's handling of pushes for post
 * actions, requests, profiles and chat messages. Helpers create data on the backend through the
 * app's REST clients and on the chat server, then reach HomeActivity by launching SplashActivity
 * and following it. Each push goes through a newly built FbMessagingService, and the test reads
 * the last notification from the shadowed NotificationManager, which push empties first. Tests
 * that push usually call front beforehand, because what the service shows depends on the activity
 * that ActivityManager reports in front. The QbDialogHolder singleton is cleared before every
 * test, so dialogs held in one test do not carry over into the next.
 */
package com.jalnoto.bsochill

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jalnoto.bsochill.chat.qb.fragments.QBChatsListFragment
import com.jalnoto.bsochill.chat.qb.utils.QbDialogHolder
import com.jalnoto.bsochill.chat.qb.views.QbChatActivity
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.request.PostComment
import com.jalnoto.bsochill.models.retrofitModels.request.UpdateQuickbloxUserID
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.createPartFromString
import com.jalnoto.bsochill.schedulers.FbMessagingService
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.activities.SplashActivity
import com.jalnoto.bsochill.views.fragments.ChatConnectionsFragment
import com.jalnoto.bsochill.views.fragments.NotificationFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.google.firebase.messaging.RemoteMessage
import com.quickblox.auth.QBAuth
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBDialogType
import com.quickblox.messages.services.QBPushManager
import com.quickblox.server.ChatServer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NotificationsTest : AppTest() {
    /**
     * A getter, so each use reads the current Robolectric application rather than one captured
     * when the test instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val tray get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun freshProcess() {
        // The dialogs a process holds start empty, as in a new process.
        QbDialogHolder::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun bellShowsCommentsPostsAndPeopleTabs() {
        // Tab 0 holds comments, tab 1 post actions and tab 2 actions aimed at the person. The
        // expected text in each row is built from the calls in bobActsOnAlice.
        bobActsOnAlice()
        val notifications = openNotifications(openHome())
        assertEquals(listOf("bob commented on your post: nice one just now"), rows(notifications, 0))
        assertEquals(listOf("bob liked your post just now"), rows(notifications, 1))
        assertEquals(listOf("bob sent you a contact request just now", "bob started following you just now"), rows(notifications, 2))
    }

    @Test
    fun rowsOpenThePostTheProfileAndTheChatConnections() {
        val post = bobActsOnAlice()
        val home = openHome()
        val notifications = openNotifications(home)
        // Row 0 of tab 0 is bob's comment, and tapping it starts PostDetailsActivity with the post
        // id under "postId" in the "dataBundle" extra.
        row(notifications, 0, 0).performClick()
        val details = shadowOf(home).nextStartedActivity
        assertEquals(PostDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(post, details.getBundleExtra("dataBundle")!!.getInt("postId"))
        row(notifications, 2, 0).performClick()
        waitUntil("connections") { top(home) is ChatConnectionsFragment }
        // This pops ChatConnectionsFragment so that the notifications fragment sits in flContainer
        // again before tab 2's next row is tapped.
        home.onBackPressed()
        row(notifications, 2, 1).performClick()
        waitUntil("profile") { top(home) is ProfileFragment }
        waitUntil("bob's profile") { "bob" in texts(top(home).view!!) }
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        val bob = signedIn("bob")
        val alice = signedIn("alice")
        val post = post(alice)
        // 25 comments is one more full page of 20 plus 5 more, so the list shows 20 rows first and
        // 25 rows after the second load.
        for (i in 1..25) comment(bob, post, "comment $i")
        val notifications = openNotifications(openHome())
        // This selects tab 0 and waits for its first rows, so the recycler read on the next line
        // is already populated.
        rows(notifications, 0)
        val list = recycler(notifications, 0)
        waitUntil("first page") { list.adapter!!.itemCount == 20 }
        // The very large offset scrolls the list past its last row, which is what triggers the
        // next page.
        list.scrollBy(0, 100000)
        waitUntil("second page") { list.adapter!!.itemCount == 25 }
    }

    @Test
    fun pushOfALikeOpensItsPost() {
        val alice = signedIn("alice")
        val first = post(alice, "first")
        val second = post(alice, "second")
        openHome()
        front(HomeActivity::class.java)
        // The first push exists only to be replaced. push cancels the tray before each delivery,
        // so n below can only come from the second push, and the assertions check that its own
        // post id is used.
        push("NotificationTypeID" to "2", "NotificationUponParentID" to "$first", "message" to "bob liked your post")
        val n = push("NotificationTypeID" to "16", "NotificationUponParentID" to "$second", "message" to "carol liked your post")!!
        assertEquals("carol liked your post", n.extras.getString(Notification.EXTRA_TEXT))
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(PostDetailsActivity::class.java.name, tap.component!!.className)
        assertEquals(second, tap.getBundleExtra("dataBundle")!!.getInt("postId"))
    }

    @Test
    fun pushOfARequestOrAProfileOpensHome() {
        val bob = signedIn("bob")
        signedIn("alice")
        openHome()
        front(HomeActivity::class.java)
        val request = shadowOf(push("NotificationTypeID" to "5", "message" to "bob sent you a contact request")!!.contentIntent).savedIntent
        // A request push does not point at a post. Its tap opens HomeActivity and keeps type 5 as
        // "notificationType" in "dataBundle".
        assertEquals(5, launch(HomeActivity::class.java, request).intent.getBundleExtra("dataBundle")!!.getInt("notificationType"))
        val profile = shadowOf(push("NotificationTypeID" to "15", "SenderUserID" to "${bob.userID}", "message" to "bob")!!.contentIntent).savedIntent
        val home = launch(HomeActivity::class.java, profile)
        // For the profile push, HomeActivity itself has to show a visible ProfileFragment for the
        // SenderUserID, and the wait lasts until bob's name has loaded into it.
        waitUntil("bob's profile") { home.supportFragmentManager.fragments.any { it is ProfileFragment && it.isVisible && "bob" in texts(it.view!!) } }
    }

    @Test
    fun chatPushOpensAKnownDialogElseHomeOpensIt() {
        val bob = signedIn("bob")
        val alice = signedIn("alice")
        val dialog = dialog(bob, alice)
        openHome()
        front(HomeActivity::class.java)
        val payload = JSONObject().put("message", "hi alice").put("dialogId", dialog.dialogId).toString()
        // freshProcess has just emptied QbDialogHolder, so this dialog is unknown. The
        // notification shows generic text, and its tap goes through HomeActivity, which then
        // starts QbChatActivity with the id under "chat_dialog_id".
        val unknown = push("message" to payload)!!
        assertEquals("You have a new message", unknown.extras.getString(Notification.EXTRA_TEXT))
        val home = launch(HomeActivity::class.java, shadowOf(unknown.contentIntent).savedIntent)
        waitUntil("chat") { shadowOf(home).peekNextStartedActivity()?.component?.className == QbChatActivity::class.java.name }
        val chat = follow(home, QbChatActivity::class.java)
        assertEquals(dialog.dialogId, chat.intent.getStringExtra("chat_dialog_id"))

        // Once the dialog is held, the same payload produces the message text, the sender's name
        // as title, and a tap intent that opens QbChatActivity directly with the whole dialog
        // under "extra_dialog_id".
        QbDialogHolder.getInstance().addDialog(dialog)
        val known = push("message" to payload)!!
        assertEquals("hi alice", known.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("bob", known.extras.getString(Notification.EXTRA_TITLE))
        val tap = shadowOf(known.contentIntent).savedIntent
        assertEquals(QbChatActivity::class.java.name, tap.component!!.className)
        assertEquals(dialog.dialogId, (tap.getSerializableExtra("extra_dialog_id") as QBChatDialog).dialogId)
    }

    @Test
    fun noTrayNotificationWhileTheChatIsInFront() {
        signedIn("alice")
        front(QbChatActivity::class.java)
        // With the chat screen in front, neither a chat push nor a request push posts anything, so
        // push returns null. The id "d1" matches no held dialog.
        assertNull(push("message" to JSONObject().put("message", "hi").put("dialogId", "d1").toString()))
        assertNull(push("NotificationTypeID" to "5", "message" to "bob sent you a contact request"))
    }

    @Test
    fun chatPushWhileTheAppHasNoTaskIsShown() {
        signedIn("alice")
        // The app is not running: the system reports no task at all.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(emptyList())
        val n = push("message" to JSONObject().put("message", "hi alice").put("dialogId", "d1").toString())!!
        // The dialog id is not held, so the generic text is expected, showing that the missing
        // task does not stop the notification.
        assertEquals("You have a new message", n.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun chatPushMovesItsDialogUpInTheChatList() {
        val bob = signedIn("bob")
        val carol = signedIn("carol")
        // alice signs in last, the same order bobActsOnAlice uses, so Home opens as her.
        val alice = signedIn("alice")
        val first = dialog(bob, alice)
        // carol's dialog is created after bob's, which is why it is expected in the first row
        // before the push arrives.
        dialog(carol, alice)
        val home = openHome()
        // The chat list is opened only after the chat session has a user id, so its load can run.
        waitUntil("chat session") { QBAuth.getBaseService().userId != null }
        // The chat list as WhatsNewFragment opens it (no screen of Home's leads there).
        home.supportFragmentManager.addSlidingFragmentBackStack(QBChatsListFragment(), "Chat List Fragment", R.id.flContainer)
        waitUntil("chat list") { top(home) is QBChatsListFragment && recycler(top(home)).childCount == 2 }
        assertTrue("carol" in texts(recycler(top(home)).getChildAt(0)))
        front(HomeActivity::class.java)
        push("message" to JSONObject().put("message", "hi alice").put("dialogId", first.dialogId).toString())
        waitUntil("moved up") { "bob" in texts(recycler(top(home)).getChildAt(0)) }
        // bob's row must now be first and show the pushed text along with an unread count of "1".
        assertTrue(texts(recycler(top(home)).getChildAt(0)).containsAll(listOf("hi alice", "1")))
    }

    @Test
    fun newTokenRegistersForChatPushSubscription() {
        // The listener list is read by reflection because this test checks registration by
        // counting its entries.
        val listeners = QBPushManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(QBPushManager.getInstance()) as List<*>
        val before = listeners.size
        Robolectric.buildService(FbMessagingService::class.java).create().get().onNewToken("token-1")
        advance(0)
        // A new token must add exactly one listener, counted after advance(0) has run.
        assertEquals(before + 1, listeners.size)
    }

    private fun openHome(): HomeActivity = follow(launch(SplashActivity::class.java), HomeActivity::class.java)

    private fun openNotifications(home: HomeActivity): NotificationFragment {
        // The bell exists only once the home feed has been laid out, so the test waits for it
        // before clicking.
        waitUntil("feed") { home.findViewById<View>(R.id.ivNotification) != null }
        home.findViewById<View>(R.id.ivNotification).performClick()
        waitUntil("notifications") { top(home) is NotificationFragment }
        return top(home) as NotificationFragment
    }

    /**
     * This is the fragment currently in flContainer. The !! makes the test fail if the container
     * is empty.
     */
    private fun top(home: HomeActivity): Fragment = home.supportFragmentManager.findFragmentById(R.id.flContainer)!!

    private fun recycler(f: Fragment, tab: Int? = null): RecyclerView =
        (if (tab == null) f else f.childFragmentManager.fragments[tab]).view!!.findViewById(R.id.recyclerView)

    /** The rows of a tab, once the tab is shown and its page has come. */
    private fun rows(notifications: NotificationFragment, tab: Int): List<String> {
        // The tab is selected first so that its page is created and loading before its recycler is
        // looked up.
        notifications.view!!.findViewById<ViewPager>(R.id.vpNotifications).currentItem = tab
        val list = recycler(notifications, tab)
        // Waiting for at least one child means the tab's first response has been bound. An empty
        // tab would wait until waitUntil gives up.
        waitUntil("tab $tab") { list.childCount > 0 }
        return texts(list)
    }

    private fun row(notifications: NotificationFragment, tab: Int, index: Int): View {
        rows(notifications, tab)
        // The index counts laid-out children, so it addresses only rows currently on screen.
        return recycler(notifications, tab).getChildAt(index)
    }

    /** Marks [cls] as the activity in front, as the system reports it. */
    private fun front(cls: Class<*>) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, cls) }))

    /** Delivers a push to the app's messaging service; the notification it then shows, if any. */
    private fun push(vararg data: Pair<String, String>): Notification? {
        // Clearing the tray first means the value returned is null unless this delivery posted a
        // notification, rather than one left over from an earlier push.
        tray.cancelAll()
        // Each pair becomes one data entry, the same form the service reads fields such as
        // "NotificationTypeID" and "message" from.
        val message = RemoteMessage.Builder("app").apply { data.forEach { addData(it.first, it.second) } }.build()
        // A newly created service handles each push, so no instance state is shared between
        // pushes.
        Robolectric.buildService(FbMessagingService::class.java).create().get().onMessageReceived(message)
        return shadowOf(tray).allNotifications.lastOrNull()
    }

    /** A photo post of [user]'s, sent through the upload client as the upload job sends it. */
    /** bob follows alice, asks for her contact, likes and comments on her post (its id), signed in as alice. */
    private fun bobActsOnAlice(): Int {
        val bob = signedIn("bob")
        val alice = signedIn("alice")
        val post = post(alice)
        // Each act sends bob's own credentials, with either alice's user id or the post id as the
        // target.
        act(bob, 3, alice.userID)
        act(bob, 67, alice.userID)
        act(bob, 19, post)
        comment(bob, post, "nice one")
        return post
    }

    private fun post(user: LoginResponse, text: String = ""): Int {
        // Every value, including the boolean and the user id, is turned into a text part with
        // toString, so IsCommentsOn is sent as "true".
        val parts = mapOf("UserID" to user.userID, "UserCredentials" to user.userAuthenticationKey, "PostTypeIDs" to "[4]",
            "IsCommentsOn" to true, "PostText" to text).mapValues { createPartFromString(it.value.toString()) }
        val photo = MultipartBody.Part.createFormData("0", "a.png", RequestBody.create(MediaType.parse("image/png"), byteArrayOf(1, 2, 3)))
        // The upload returns the new post's id in apiResponseObject. toInt throws if the response
        // is not numeric, and the !! fails the test on an empty body.
        return RestClient.uploadClient.uploadPost(parts, listOf(photo)).execute().body()!!.apiResponseObject.toInt()
    }

    private fun act(user: LoginResponse, type: Int, upon: Int) {
        // The call runs synchronously and its response is discarded, so a rejected action only
        // shows up later as a missing notification row.
        RestClient.getClient().apiPostActions(PostAction(type, user.userID, upon, user.userID, user.userAuthenticationKey,
            user.membershipTypeID, user.userDeviceID, APP_ID, VERSION_ID, API_KEY, 0)).execute()
    }

    private fun comment(user: LoginResponse, post: Int, text: String) {
        // Like act, this sends the comment synchronously and does not check the result.
        RestClient.getClient().apiAddComment(PostComment(text, post, 0, user.userID, user.userAuthenticationKey,
            user.membershipTypeID, user.userDeviceID, APP_ID, VERSION_ID, API_KEY)).execute()
    }

    /** A private chat [from] starts with [to] on the chat server (their chat users given by the backend), as [to] sees it. */
    private fun dialog(from: LoginResponse, to: LoginResponse): QBChatDialog {
        val request = QBChatDialog().apply { type = QBDialogType.PRIVATE; occupants = arrayListOf(chatId(to).toInt()) }
        // The dialog is created as from with to as occupant, then read back under to's id so that
        // it matches what to's client would hold. chatId(to) makes a backend call each time it is
        // used.
        return ChatServer.get().dialog(chatId(to).toInt(), ChatServer.get().createDialog(chatId(from).toInt(), request).dialogId)
    }

    /** The user's chat user id, as the backend gives it. */
    private fun chatId(u: LoginResponse) = RestClient.getClient().apiUpdateQBUserID(UpdateQuickbloxUserID(u.userID,
        u.userAuthenticationKey, u.membershipTypeID, u.userDeviceID, APP_ID, VERSION_ID, API_KEY)).execute().body()!!.apiResponseObject
}
