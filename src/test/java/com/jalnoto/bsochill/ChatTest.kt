/*
 * Drives the app's chat screens end to end under Robolectric: each test launches SplashActivity,
 * follows it into HomeActivity, and walks the notification bell to the chat connections, a chat,
 * the media list or the dialogs list. Meanwhile the test plays the other member, calling the REST
 * client and the object returned by ChatServer.get() directly to log in, listen, send and read
 * history. Backend records sit in server.store, inherited from AppTest, and the signed-in member
 * is whoever was passed to signedIn last. The app's static chat holders are wiped before and after
 * every test, and `me` can be read only once home() has seen a stored user.
 */
package com.jalnoto.bsochill

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.jalnoto.bsochill.chat.qb.fragments.QBChatsListFragment
import com.jalnoto.bsochill.chat.qb.utils.CustomInterfaceModel
import com.jalnoto.bsochill.chat.qb.utils.QbDialogHolder
import com.jalnoto.bsochill.chat.qb.views.AttachmentImageActivity
import com.jalnoto.bsochill.chat.qb.views.AttachmentsActivity
import com.jalnoto.bsochill.chat.qb.views.QbChatActivity
import com.jalnoto.bsochill.models.retrofitModels.request.AcceptChatInvitation
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.request.UpdateQuickbloxUserID
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.SplashActivity
import com.jalnoto.bsochill.views.fragments.ChatConnectionsFragment
import com.jalnoto.bsochill.views.fragments.ContactsPagerFragment
import com.jalnoto.bsochill.views.fragments.ImageViewFragment
import com.jalnoto.bsochill.views.fragments.NotificationFragment
import com.jalnoto.bsochill.views.fragments.NotificationPagerFragment
import com.jalnoto.bsochill.views.fragments.PostDetailPagerFragment
import com.google.android.gms.location.places.ui.PlacePickerActivity
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.listeners.QBChatDialogTypingListener
import com.quickblox.chat.listeners.QBMessageStatusListener
import com.quickblox.chat.model.QBAttachment
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.chat.utils.DialogUtils
import com.quickblox.chat.exception.QBChatException
import com.quickblox.server.ChatServer
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneId
import javax.imageio.ImageIO

/**
 * Uses AppTest's signedIn, launch, follow, waitUntil, advance, texts and server. Helpers that wait
 * do so inside waitUntil, so a condition that never holds fails the test there instead of
 * returning stale views.
 */
class ChatTest : AppTest() {

    /**
     * A getter, not a stored value, so every use calls ChatServer.get() afresh and no instance is
     * kept between tests.
     */
    private val chat get() = ChatServer.get()
    /**
     * Builds a new UserPreferences on each access, so every read sees what the app has saved by
     * then.
     */
    private val prefs get() = UserPreferences(RuntimeEnvironment.getApplication())
    /**
     * Throws a NullPointerException until the app has stored a user; home() waits for that first.
     * The tests compare this id with chat occupants, senders and readers, so it serves as ann's
     * chat user id.
     */
    private val me get() = prefs.user!!.id

    /**
     * Reflection reaches the private static `mInstance` of both holder classes. If either field is
     * renamed, getDeclaredField throws NoSuchFieldException and every test fails here.
     */
    @Before
    @After
    fun forgetChatHolders() {
        // The app's chat holders live as long as its process; each test is a new start and leaves none behind.
        for (cls in listOf(QbDialogHolder::class.java, CustomInterfaceModel::class.java))
            // Field.set takes null as the receiver because the field is static; the second null
            // clears the held instance.
            cls.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun contactRequestsFromTheNotificationAreAcceptedOrDeclined() {
        // member returns a pair; `.first` keeps the LoginResponse and drops the chat user id.
        val bob = member("bob").first
        val carl = member("carl").first
        // ann signs up after bob and carl, so she is the member the app starts as.
        val ann = signedIn("ann")
        request(bob, ann)
        request(carl, ann)
        val connections = connections(home())

        // In this flow the pager page of type 20 is where incoming requests are listed.
        val pending = page(connections, 20)
        row(pending, "bob").findViewById<View>(R.id.ivAccept).performClick()
        // Tapped twice quickly: the second tap meets the row already going.
        row(pending, "carl").findViewById<View>(R.id.ivDecline).apply { performClick(); performClick() }
        // Exactly one stored contact, and it accepted, shows that bob's accept went through while
        // carl's decline, even tapped twice, left no record.
        waitUntil("the answers to reach the server") { server.store.contacts.size == 1 && server.store.contacts[0].accepted }
        // fromId is the member who sent the request, here bob.
        assertEquals(bob.userID, server.store.contacts[0].fromId)

        // After switching to the first tab, the type 19 page must list bob and nobody else.
        tab(connections, 0)
        row(page(connections, 19), "bob")
        assertEquals(1, rows(page(connections, 19)).size)
    }

    @Test
    fun aRequestFromAMemberWithoutAChatUserIsNotListed() {
        val carl = signedIn("carl")
        // A chat user id of 0 on the stored member makes the request come from someone with no
        // chat account.
        server.store.users[carl.userID]!!.quickBloxUserID = 0 // a member the chat never saw
        // ann is signed up after carl, so the app runs as ann and carl's request is addressed to
        // her.
        request(carl, signedIn("ann"))
        val pending = page(connections(home()), 20)
        val empty = pending.view!!.findViewById<TextView>(R.id.tvNoData)
        // Waits for the empty-state text to be shown, which happens only once the filtered list
        // turns out empty.
        waitUntil("the empty list") { empty.isShown }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_pending_requests), empty.text.toString())
    }

    @Test
    fun aContactOpensAPrivateChatThatIsReusedNextTime() {
        val (bob, bobChat) = member("bob")
        contactOfAnn(bob)
        val home = home()
        val first = openChat(home, "bob")
        // The chat screen gets the dialog id through its intent under "chat_dialog_id".
        val dialogId = first.intent.getStringExtra("chat_dialog_id")
        // Both lists are sorted so the check ignores occupant order; the dialog must hold exactly
        // ann's and bob's chat ids.
        assertEquals(listOf(me, bobChat).sorted(), chat.dialog(me, dialogId).occupants.sorted())
        assertEquals("bob", first.findViewById<TextView>(R.id.tv_username).text.toString())

        first.findViewById<View>(R.id.llBack).performClick()
        assertTrue(first.isFinishing)
        // The held dialog opens at once, with no request to the chat server.
        row(page(connectionsOf(home), 19), "bob").performClick()
        // follow reads the next activity home started, so this is the second chat screen, and it
        // must carry the first dialog's id.
        assertEquals(dialogId, follow(home, QbChatActivity::class.java).intent.getStringExtra("chat_dialog_id"))
        // One dialog in ann's first ten shows the second open did not create another.
        assertEquals(1, chat.dialogs(me, null, 0, 10).size)
    }

    @Test
    fun aSentTextShowsForTheSenderReachesTheOtherUserAndPushesThem() {
        val (bob, bobChat) = member("bob")
        contactOfAnn(bob)
        val screen = openChat(home(), "bob")
        val dialogId = screen.intent.getStringExtra("chat_dialog_id")
        val heard = ArrayList<String>()
        // bob must be logged into the chat before his listener on the dialog can hear anything.
        chat.login(bobChat)
        chat.addListener(bobChat, dialogId, object : QBChatDialogMessageListener {
            override fun processMessage(dialogId: String, message: QBChatMessage, senderId: Int?) { heard.add(message.body) }
            override fun processError(dialogId: String, e: QBChatException, message: QBChatMessage, senderId: Int?) {}
        })

        // Leading and trailing spaces test that the text is trimmed before it is sent.
        screen.findViewById<TextView>(R.id.et_message).text = "  hello bob "
        screen.findViewById<View>(R.id.img_send).performClick()
        // bob hears "hello bob" without the spaces, proving the trim happens before the message
        // leaves the app.
        waitUntil("bob to hear it") { heard == listOf("hello bob") }
        assertTrue(texts(messages(screen)).contains("hello bob"))
        // The input box is emptied after a send.
        assertEquals("", screen.findViewById<TextView>(R.id.et_message).text.toString())
        // single() also fails if the send stored more than one message.
        assertEquals(me, chat.history(dialogId).single().senderId)
        waitUntil("the push") { chat.events().isNotEmpty() }
        // Exactly one push event is expected, and 151 checks it targets bob's chat id alone.
        val push = chat.events().single()
        assertEquals(listOf(bobChat), push.userIds.toList())
        // The push text carries both the message body and the dialog id.
        assertTrue(push.message.contains("hello bob") && push.message.contains(dialogId))
    }

    @Test
    fun theOtherUsersMessageArrivesAndTheyHearItWasRead() {
        val (bob, bobChat) = member("bob")
        contactOfAnn(bob)
        val screen = openChat(home(), "bob")
        val dialogId = screen.intent.getStringExtra("chat_dialog_id")
        val read = ArrayList<String>()
        chat.login(bobChat)
        // The status listener is registered without a dialog id; it records each read receipt as
        // "messageId by userId".
        chat.addListener(bobChat, null, object : QBMessageStatusListener {
            override fun processMessageDelivered(messageId: String, dialogId: String, userId: Int?) {}
            override fun processMessageRead(messageId: String, dialogId: String, userId: Int?) { read.add("$messageId by $userId") }
        })

        // send returns the stored message, whose id the read receipt must name.
        val sent = chat.send(bobChat, dialogId, text("hi ann"))
        waitUntil("the message on screen") { texts(messages(screen)).contains("hi ann") }
        // The row also shows the sender's name.
        assertTrue(texts(messages(screen)).contains("bob"))
        // For example, a message with id "m7" read by ann's chat id 12 would be recorded as "m7 by
        // 12".
        waitUntil("the read receipt") { read == listOf("${sent.id} by $me") }
        // The history's only message lists ann, and no one else, as having read it.
        assertEquals(listOf(me), chat.history(dialogId).single().readIds.toList())
    }

    @Test
    fun theOtherUsersOnlineAndTypingStateShowsAndMineReachesThem() {
        val (bob, bobChat) = member("bob")
        contactOfAnn(bob)
        val screen = openChat(home(), "bob")
        val dialogId = screen.intent.getStringExtra("chat_dialog_id")
        val status = screen.findViewById<TextView>(R.id.tv_status)
        // Lets a second of app time pass before the status line is checked.
        advance(1000)
        // endsWith allows for text placed ahead of the status word.
        waitUntil("offline") { status.text.toString().endsWith("Offline") }

        chat.login(bobChat)
        // After bob logs in, another second passes before the line must read Online.
        advance(1000)
        waitUntil("online") { status.text.toString().endsWith("Online") }
        chat.typing(bobChat, dialogId, true)
        // While bob types, the whole status line is replaced by the typing text.
        waitUntil("typing") { status.text.toString() == "typing…" }

        val typing = ArrayList<Boolean>()
        // This listener is added after bob's own typing, so it records only ann's typing events.
        chat.addListener(bobChat, dialogId, object : QBChatDialogTypingListener {
            override fun processUserIsTyping(dialogId: String, senderId: Int?) { typing.add(true) }
            override fun processUserStopTyping(dialogId: String, senderId: Int?) { typing.add(false) }
        })
        // Typing one letter and then clearing the box should reach bob as a start followed by a
        // stop.
        screen.findViewById<TextView>(R.id.et_message).text = "h"
        screen.findViewById<TextView>(R.id.et_message).text = ""
        waitUntil("bob to see ann typing") { typing == listOf(true, false) }
    }

    @Test
    fun historyLoadsFiftyAtATimeUnderDayHeaders() {
        val (bob, bobChat) = member("bob")
        contactOfAnn(bob)
        val home = home()
        // bob creates the private dialog with ann as the other occupant, so it exists before the
        // chat screen opens.
        val dialogId = chat.createDialog(bobChat, DialogUtils.buildPrivateDialog(me)).dialogId
        // Times are built in the system zone, so the day headers the app draws from them fall on
        // the intended local days.
        val day1 = LocalDateTime.of(2024, 3, 5, 10, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        val day2 = LocalDateTime.of(2024, 3, 6, 10, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        // Messages 1 to 10 fall on the first day and 11 to 60 on the second; message 10 is sent at
        // day1 + 600 s and message 11 at day2 + 660 s.
        for (i in 1..60) chat.send(bobChat, dialogId, text("m$i").apply { dateSent = if (i <= 10) day1 + i * 60 else day2 + i * 60 })

        val list = messages(openChat(home, "bob"))
        // The first load brings the newest 50, m11 to m60, all from the second day.
        waitUntil("the first page") { list.adapter.count == 50 }
        assertTrue(texts(list).contains("m60"))
        // Scrolling to the top asks for the older page, which adds m1 to m10 for 60 messages in
        // all.
        list.setSelection(0)
        waitUntil("the older page") { list.adapter.count == 60 }
        // Once the older page is in, the second day's header sits between m10 and m11.
        assertTrue(texts(list).containsAll(listOf("m10", "06 March 2024", "m11")))
        list.setSelection(0)
        // A further jump to the top plus a short wait brings the first day's header and m1 into
        // the texts.
        advance(100)
        assertTrue(texts(list).containsAll(listOf("05 March 2024", "m1")))
    }

    @Test
    fun imagesPickedFromTheGalleryAreCroppedUploadedAndSentAsOneMessageEach() {
        val (bob, _) = member("bob")
        contactOfAnn(bob)
        val screen = openChat(home(), "bob")
        val dialogId = screen.intent.getStringExtra("chat_dialog_id")
        // Granting both storage permissions lets the gallery pick proceed without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        for (name in listOf("first.png", "second.png")) {
            screen.findViewById<View>(R.id.ivGallery).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
            val pick = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            // The picker's result is a file Uri written by image().
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image(name))))
            // The crop screen is then opened with the intent the chat screen started and its
            // result is handed back.
            relay(screen, CropImageActivity::class.java)
        }
        val previews = screen.findViewById<AdapterView<*>>(R.id.adapter_view_attachment_preview)
        // Each preview's progress bar must be gone, meaning both uploads finished before send is
        // tapped.
        waitUntil("both uploads") { previews.isShown && previews.adapter.count == 2 && (0 until previews.childCount).all {
            previews.getChildAt(it).findViewById<View>(R.id.pbAttachmentPreview).visibility == View.GONE } }

        screen.findViewById<View>(R.id.img_send).performClick()
        // One tap on send must produce one message per picked image.
        waitUntil("two messages") { chat.history(dialogId).size == 2 }
        for (m in chat.history(dialogId)) {
            assertEquals("Attachment", m.body)
            // Each message has one attachment whose url is a file Uri pointing at a non-empty
            // file.
            assertTrue(File(Uri.parse(m.attachments.single().url).path).length() > 0)
        }
        // The preview strip is hidden after the send.
        assertFalse(previews.isShown)
        waitUntil("both on screen") { messages(screen).adapter.count == 2 }
    }

    @Test
    fun aPickedPlaceGoesOutAsALocationRowWithItsMap() {
        val (bob, _) = member("bob")
        contactOfAnn(bob)
        val screen = openChat(home(), "bob")
        val dialogId = screen.intent.getStringExtra("chat_dialog_id")

        screen.findViewById<View>(R.id.img_location).performClick()
        // The place picker is opened from the intent the chat screen started and its result is
        // returned, which makes the chat send the location.
        relay(screen, PlacePickerActivity::class.java)
        waitUntil("the location message") { chat.history(dialogId).size == 1 }
        val sent = chat.history(dialogId).single()
        // A location goes out with a body beginning "Location{" and one attachment of type
        // "Location".
        assertTrue(sent.body.startsWith("Location{"))
        assertEquals("Location", sent.attachments.single().type)

        val list = messages(screen)
        // A location row shows the map view and hides the image view used for picture attachments.
        waitUntil("the map drawn") { list.findViewById<View>(R.id.lite_listrow_map)?.isShown == true &&
                list.findViewById<View>(R.id.image_message_attachment).visibility == View.GONE }
        list.findViewById<View>(R.id.layout_chat_message_container).performClick()
        advance(500)
        // Tapping a location row must not open the full-size image fragment.
        assertTrue(screen.supportFragmentManager.fragments.none { it is ImageViewFragment })
    }

    @Test
    fun theMediaListShowsTheChatsImagesAndOpensThemFullSize() {
        val (bob, bobChat) = member("bob")
        contactOfAnn(bob)
        val home = home()
        val dialogId = chat.createDialog(bobChat, DialogUtils.buildPrivateDialog(me)).dialogId
        // Two images are stored on the chat server and their public urls reused as attachments.
        val urls = (1..2).map { chat.storeFile(image("photo$it.png")).publicUrl }
        for (url in urls) chat.send(bobChat, dialogId, text("Attachment").apply { addAttachment(QBAttachment("photo").apply { this.url = url }) })
        // A plain text message, which the media list must leave out.
        chat.send(bobChat, dialogId, text("not media"))
        val screen = openChat(home, "bob")

        screen.findViewById<View>(R.id.layout_toolbar).performClick()
        // The toolbar tap starts AttachmentsActivity; the test builds it from that started intent.
        val opened = Robolectric.buildActivity(AttachmentsActivity::class.java, shadowOf(screen).nextStartedActivity).setup()
        val media = opened.get()
        // The title is the other member's name followed by " Media".
        assertEquals("bob Media", media.findViewById<TextView>(R.id.tv_username).text.toString())
        val grid = media.findViewById<RecyclerView>(R.id.recyclerView)
        // Two cells: the two photos, not the text message.
        waitUntil("the media") { grid.childCount == 2 }
        grid.getChildAt(1).performClick()
        val full = shadowOf(media).nextStartedActivity
        assertEquals(AttachmentImageActivity::class.java.name, full.component!!.className)
        // The intent for the full-size screen carries both urls in "extra_url", not only the
        // tapped one.
        assertTrue(full.getStringExtra("extra_url").let { urls.all { url -> it.contains(url) } })

        // Turned, the screen is made anew and still lists each image once.
        val turned = opened.recreate().get().findViewById<RecyclerView>(R.id.recyclerView)
        // advance(0) runs the tasks already queued for the recreated screen before the count is
        // read.
        advance(0)
        // After recreation the adapter must still hold 2 items, not the photos added a second
        // time.
        assertEquals(2, turned.adapter!!.itemCount)
    }

    @Test
    fun theDialogsListShowsLastMessageTimeAndUnreadCountAndOpensTheChat() {
        val (bob, bobChat) = member("bob")
        contactOfAnn(bob)
        val home = home()
        val dialogId = chat.createDialog(bobChat, DialogUtils.buildPrivateDialog(me)).dialogId
        // bob sends three messages that ann has not read yet.
        for (body in listOf("one", "two", "three")) chat.send(bobChat, dialogId, text(body))

        // The chats list is pushed into HomeActivity's container the way the app's own navigation
        // does.
        home.supportFragmentManager.addSlidingFragmentBackStack(QBChatsListFragment(), "Chat List Fragment", R.id.flContainer)
        val list = fragment<QBChatsListFragment>(home).view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the dialog") { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("bob", row.findViewById<TextView>(R.id.tvProfile).text.toString())
        assertEquals("three", row.findViewById<TextView>(R.id.tvLastMessage).text.toString())
        // Only a colon is checked, so the test does not depend on the exact clock time.
        assertTrue(row.findViewById<TextView>(R.id.tvChatTime).text.contains(":"))
        // The unread badge shows 3, one for each of bob's messages.
        assertEquals("3", row.findViewById<TextView>(R.id.tvUnreadCount).text.toString())

        row.performClick()
        val screen = follow(home, QbChatActivity::class.java)
        waitUntil("the messages") { texts(messages(screen)).containsAll(listOf("one", "two", "three")) }
        // Coming back from the chat, the row's badge is hidden once the messages are read.
        waitUntil("the unread count cleared") { list.getChildAt(0).findViewById<View>(R.id.tvUnreadCount).visibility == View.GONE }
        // All three stored messages now list ann among their readers.
        assertEquals(3, chat.history(dialogId).count { it.readIds.contains(me) })
    }

    // A second member, played by the test: signed up, with the chat user their device gets.
    private fun member(name: String): Pair<LoginResponse, Int> {
        // Each call signs up a new member through AppTest.
        val login = signedIn(name)
        // Registers the member's chat user with the app's backend; the response body's
        // apiResponseObject is the chat user id, and !! fails the test on an empty body.
        val id = RestClient.getClient().apiUpdateQBUserID(UpdateQuickbloxUserID(login.userID, login.userAuthenticationKey,
                login.membershipTypeID, login.userDeviceID, APP_ID, VERSION_ID, API_KEY)).execute().body()!!.apiResponseObject
        return login to id.toInt()
    }

    /**
     * Sends a post action with code 67 from `from` to `to`, using the sender's credentials; the
     * response is not checked. The tests then find it as a pending request on the receiver's side.
     */
    private fun request(from: LoginResponse, to: LoginResponse) {
        RestClient.getClient().apiPostActions(PostAction(67, from.userID, to.userID, from.userID, from.userAuthenticationKey,
                from.membershipTypeID, from.userDeviceID, APP_ID, VERSION_ID, API_KEY, 0)).execute()
    }

    // The app's member ann (signed in last), with [other] among her contacts.
    private fun contactOfAnn(other: LoginResponse) {
        // signedIn is called again here so that ann is the member the app will start as.
        val ann = signedIn("ann")
        request(other, ann)
        // ann's credentials accept the request that `other` just sent, making them contacts before
        // the app starts.
        RestClient.getClient().apiAcceptChatRequest(AcceptChatInvitation(other.userID, ann.userID, ann.userAuthenticationKey,
                ann.membershipTypeID, ann.userDeviceID, APP_ID, VERSION_ID, API_KEY)).execute()
    }

    /**
     * Saving to history is what lets the tests read sent messages back through chat.history.
     */
    private fun text(body: String) = QBChatMessage().apply { this.body = body; isSaveToHistory = true }

    private fun home(): HomeActivity {
        // The splash screen is followed into HomeActivity.
        val home = follow(launch(SplashActivity::class.java), HomeActivity::class.java)
        // Returns only once the app has stored its user, which `me` needs.
        waitUntil("the chat sign-in") { prefs.user != null }
        return home
    }

    /** Home's bell, People, the contact request: the chat connections. */
    private fun connections(home: HomeActivity): ChatConnectionsFragment {
        // The bell sits on the feed's pager fragment.
        fragment<PostDetailPagerFragment>(home).view!!.findViewById<View>(R.id.ivNotification).performClick()
        val bell = fragment<NotificationFragment>(home)
        // The notifications' third tab holds the People lists.
        bell.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        // Picks the People page, whose "type" argument is 5; first() throws if it is not attached
        // yet.
        val people = bell.childFragmentManager.fragments.filterIsInstance<NotificationPagerFragment>().first { it.arguments?.getInt("type") == 5 }
        // The first row, the contact request entry, opens the connections screen.
        rows(people).first().performClick()
        return connectionsOf(home)
    }

    /**
     * Waits, through fragment(), until the connections fragment has a view.
     */
    private fun connectionsOf(home: HomeActivity) = fragment<ChatConnectionsFragment>(home)

    private fun openChat(home: HomeActivity, name: String): QbChatActivity {
        val connections = connections(home)
        // The first tab's page, of type 19, lists accepted contacts; the named row opens the chat.
        tab(connections, 0)
        row(page(connections, 19), name).performClick()
        waitUntil("the chat to open") { shadowOf(home).peekNextStartedActivity() != null }
        val screen = follow(home, QbChatActivity::class.java)
        // The chat is joined once send is enabled and the progress bar is gone; tests may send
        // only after this.
        waitUntil("joining the chat") { screen.findViewById<View>(R.id.img_send).isEnabled && screen.findViewById<View>(R.id.progressBarChat).visibility == View.GONE }
        return screen
    }

    private fun tab(connections: ChatConnectionsFragment, index: Int) =
            connections.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()

    private fun page(connections: ChatConnectionsFragment, type: Int) =
            connections.childFragmentManager.fragments.filterIsInstance<ContactsPagerFragment>().first { it.type == type }

    private inline fun <reified T : Fragment> fragment(home: HomeActivity): T {
        // Waits until some fragment of type T has a view, then returns the most recently added one
        // of that type.
        waitUntil("the ${T::class.java.simpleName}") { home.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return home.supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    private fun rows(page: Fragment): List<View> {
        val list = page.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for at least one row; only the rows currently laid out are returned, not every
        // item in the adapter.
        waitUntil("rows") { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(page: Fragment, name: String): View {
        // Waits for a laid-out row showing the name, then reads the rows again, because the list
        // may have re-bound its views since the check.
        waitUntil("the row of $name") { rows(page).any { texts(it).contains(name) } }
        return rows(page).first { texts(it).contains(name) }
    }

    /**
     * The sticky-header view wraps a plain ListView, whose adapter and children the tests read.
     */
    private fun messages(screen: QbChatActivity) = screen.findViewById<se.emilsjolander.stickylistheaders.StickyListHeadersListView>(R.id.list_chat_messages).wrappedList as ListView

    /** Opens the activity [from] started for a result and hands its result back, as the system would. */
    private fun relay(from: Activity, cls: Class<out Activity>) {
        // Fails unless the activity started for a result is of the expected class.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        val opened = launch(cls, started.intent)
        // The result code and data set by the launched activity are passed back to `from` against
        // the same intent.
        shadowOf(from).receiveResult(started.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
    }

    private fun image(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).also {
        // Each call writes a 40 by 30 RGB PNG under the given name in the cache directory,
        // replacing any earlier file of that name.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it)
    }
}
