/*
 * Tests the home feed and the post details screen: paging through Following and For You, stories
 * playing in turn, likes, stars, comments, reports, shares, deletes, post info, authors, sounds
 * and ads. Posts are created through the app's own multipart upload endpoint, while follows and
 * flags are put straight into server.store. Frames are paused before each test, and settle
 * advances the clock by 16 ms on each check, so story timers move only as a test lets time pass.
 * Rows are read through the feed adapter's globalHolder, the row on screen, in HomeActivity or
 * PostDetailsActivity.
 */
package com.jalnoto.bsochill

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.viewModels.ChannelViewModel
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.activities.SplashActivity
import com.jalnoto.bsochill.views.adapters.FeedsListAdapter
import com.jalnoto.bsochill.views.fragments.GameListFragment
import com.jalnoto.bsochill.views.fragments.HashTagPostListFragment
import com.jalnoto.bsochill.views.fragments.InstaPostsFragment
import com.jalnoto.bsochill.views.fragments.PostDetailPagerFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.fragments.SoundPostFragment
import com.jalnoto.bsochill.views.fragments.UsersListFragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.Store

/**
 * Relies on AppTest for signedIn, launch, follow, waitUntil, advance, texts and server.
 */
class FeedTest : AppTest() {

    /** Frames run only as the test lets time pass, so the stories' timers move when a test says. */
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    /** A post of [by] created through the app's upload endpoint, one story a type (4 image, 6 video). */
    private fun post(by: LoginResponse, text: String, types: List<Int> = listOf(4), description: String = "",
                     mentions: List<Int> = emptyList(), soundId: Int = 0): Int {
        // Sends every value as text/plain through toString, so listOf(4, 6) goes out as "[4, 6]"
        // and no mentions as "[]".
        fun s(v: Any) = RequestBody.create(MediaType.parse("text/plain"), v.toString())
        val parts = hashMapOf("UserID" to s(by.userID), "UserCredentials" to s(by.userAuthenticationKey),
            "UserDeviceID" to s(by.userDeviceID), "AppVersionID" to s(VERSION_ID), "AppID" to s(APP_ID), "ApiKey" to s(API_KEY),
            "MembershipTypeID" to s(by.membershipTypeID), "PostTypeID" to s(7), "PostTypeIDs" to s(types),
            "SoundID" to s(soundId), "PostText" to s(text), "PostDescription" to s(description), "Mentions" to s(mentions),
            "IsCommentsOn" to s(true), "IsStarsOn" to s(true))
        // One file part per type, named by its index ("0", "1"), with a .png name for type 4 and
        // .mp4 otherwise; every part carries the same PNG bytes.
        val files = types.mapIndexed { k, t ->
            MultipartBody.Part.createFormData("$k", if (t == 4) "s$k.png" else "s$k.mp4",
                RequestBody.create(MediaType.parse("application/octet-stream"), PNG))
        }
        // The upload answer's apiResponseObject is the new post id; !! fails the test on an empty
        // body.
        return RestClient.uploadClient.uploadPost(parts, files).execute().body()!!.apiResponseObject.toInt()
    }

    private fun follows(a: LoginResponse, b: LoginResponse) {
        // The new follow's id is one past the stored count; `a` follows `b`.
        server.store.follows.add(Store.Follow().apply { id = server.store.follows.size + 1; followerId = a.userID; followeeId = b.userID })
    }

    /** The app starts with [user] signed in (the last one registered otherwise). */
    private fun home(user: LoginResponse? = null): HomeActivity {
        // Saving the login beforehand makes the app start as that member instead of the one stored
        // last.
        user?.let { UserPreferences(RuntimeEnvironment.getApplication()).userLogin(it) }
        val splash = launch(SplashActivity::class.java)
        return follow(splash, HomeActivity::class.java)
    }

    /** Lets frames and the stand-ins' answers come until [done] holds. */
    private fun settle(what: String, done: () -> Boolean) = waitUntil(what) { advance(16); done() }

    /**
     * Null until the feed fragment has been added.
     */
    private fun feed(home: HomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<PostDetailPagerFragment>().firstOrNull()

    /**
     * Throws if the feed or its view is not there yet, so callers settle on feedLoaded first.
     */
    private fun feedView(home: HomeActivity, id: Int) = feed(home)!!.view!!.findViewById<View>(id)
    /**
     * In HomeActivity the list lives in the feed fragment, in PostDetailsActivity directly on the
     * screen; both use FeedsListAdapter.
     */
    private fun adapter(home: BaseAppCompatActivity) = when (home) {
        is HomeActivity -> feedView(home, R.id.recyclerView) as RecyclerView
        else -> home.findViewById<RecyclerView>(R.id.recyclerView)
    }.adapter as FeedsListAdapter

    /** The row on screen. */
    private fun row(a: BaseAppCompatActivity) = adapter(a).globalHolder!!
    private fun <T : View> rowView(a: BaseAppCompatActivity, id: Int) = row(a).itemView.findViewById<T>(id)
    /**
     * Null while no row is on screen, so settle conditions comparing it just stay false.
     */
    private fun text(a: BaseAppCompatActivity) =
        adapter(a).globalHolder?.itemView?.findViewById<TextView>(R.id.tvDescription)?.text?.toString()
    private fun rowText(a: BaseAppCompatActivity, id: Int) = rowView<TextView>(a, id).text.toString()
    /**
     * True once the feed's view exists and a row has been bound.
     */
    private fun feedLoaded(a: HomeActivity) = feed(a)?.view != null && adapter(a).globalHolder != null

    /** Taps the forward half of the row and waits for the next post ([expected]). */
    private fun forward(a: BaseAppCompatActivity, expected: String) {
        // The forward half moves to the post's next story, or to the next post after its last
        // story.
        row(a).ivForwardStory.performClick()
        settle("post $expected") { text(a) == expected }
        // A further half second lets the new row finish starting before the next tap.
        advance(500)
    }

    /**
     * Null when nothing is open over the feed; tests use that as the sign a back press returned to
     * it.
     */
    private fun top(a: BaseAppCompatActivity): Fragment? = a.supportFragmentManager.findFragmentById(R.id.flContainer)

    /** Clicks the [index]th option of the last popup list shown. */
    private fun popupOption(index: Int) {
        val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The popup's content is the list itself or a group holding it as its first child.
        val list = (content as? ListView) ?: (content as ViewGroup).getChildAt(0) as ListView
        // The index doubles as the item id.
        list.performItemClick(null, index, index.toLong())
    }

    /** The row of the list under [root] that shows a text starting with [prefix]. */
    private fun rowWith(root: View, prefix: String): View {
        // Depth first, it returns the first TextView whose text starts with the prefix.
        fun find(v: View): View? = if (v is TextView && v.text.startsWith(prefix)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        var hit = find(root) ?: throw AssertionError("no row shows $prefix")
        // Climbs from the matched text to the view directly inside the RecyclerView, the whole
        // row.
        while (hit.parent !is RecyclerView) hit = hit.parent as View
        return hit
    }

    private fun clickLink(view: TextView, word: String) {
        val text = view.text as Spanned
        // Uses the word's first occurrence; the single span covering its first character is
        // clicked directly.
        val at = text.toString().indexOf(word)
        text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(view)
    }

    @Test
    fun followingAndForYouLoadAndPage() {
        val bob = signedIn("bob")
        // bob's 21 posts fill one page of 20 and leave one for a second page.
        for (i in 1..21) post(bob, "bob $i")
        val carol = signedIn("carol")
        post(carol, "carol 1")
        val alice = signedIn("alice")
        follows(alice, bob)
        val home = home()
        // alice signs up last and follows bob, so Following opens on his newest post.
        settle("following") { feedLoaded(home) && text(home) == "bob 21" }
        assertEquals(20, adapter(home).itemCount)
        // Nineteen forward taps go from bob 20 to bob 2, the last of the first page, which asks
        // for the second page.
        for (i in 20 downTo 2) forward(home, "bob $i")
        settle("second page") { adapter(home).itemCount == 21 }
        forward(home, "bob 1")
        // The last post asks for a third page, which is empty; its answer is let in before the tab changes.
        val posts = ViewModelProviders.of(feed(home)!!).get(ChannelViewModel::class.java).channelPosts
        // The third page comes back empty; the test waits for that before switching tabs.
        settle("the third page") { posts.value?.isEmpty() == true }

        feedView(home, R.id.tvForYou).performClick()
        // For You lists everyone's posts with the newest first, and carol posted after bob.
        settle("for you") { adapter(home).data.firstOrNull()?.postText == "carol 1" }
        assertTrue(feedView(home, R.id.tvForYou).isSelected)
        // The first page holds carol 1 and bob 21 down to bob 3, 20 posts in all.
        assertEquals((listOf("carol 1") + (21 downTo 3).map { "bob $it" }), adapter(home).data.take(20).map { it.postText })
    }

    @Test
    fun storiesPlayInTurnTapsSkipAndTheViewCountsOnce() {
        val bob = signedIn("bob")
        val last = post(bob, "next")
        // Posted after "next", so it shows first: an image story followed by a video story.
        val first = post(bob, "two stories", listOf(4, 6))
        val alice = signedIn("alice")
        follows(alice, bob)
        val home = home()
        settle("first post") { feedLoaded(home) && text(home) == "two stories" }
        val stories = adapter(home).storiesAdapter.storiesList()
        val video = stories[1]
        // Two seconds in, the image story is still the current one.
        advance(2000)
        assertEquals(0, adapter(home).videoPlayerNumber)
        // takeIf turns a false playWhenReady into null, so this passes when there is no player or
        // it is not set to play.
        assertNull(video.simpleExoPlayer?.playWhenReady?.takeIf { it })

        // The post text stays the same because the tap moves to the same post's second story.
        forward(home, "two stories")
        assertEquals(1, adapter(home).videoPlayerNumber)
        settle("video plays") { video.simpleExoPlayer?.playWhenReady == true }
        row(home).ivBackwardStory.performClick()
        // Going back to the image pauses the video.
        settle("back to the image") { adapter(home).videoPlayerNumber == 0 }
        assertFalse(video.simpleExoPlayer!!.playWhenReady)
        // Skipping between stories records no action.
        assertTrue(server.store.actions.isEmpty())

        // Five seconds end the image story, and the video starts again.
        advance(5000)
        settle("video again") { adapter(home).videoPlayerNumber == 1 }
        // Another five seconds end the video and move on to the next post.
        advance(5000)
        settle("next post") { text(home) == "next" }
        // alice is recorded as the only viewer of the first post.
        settle("viewed") { server.store.posts[first]!!.viewers == setOf(alice.userID) }
        // The last post plays again: its first end is a view, later ones loops.
        repeat(3) { advance(5000) }
        settle("loops") { server.store.actions.count { it.uponId == last } >= 2 }
        // The first post gets one action of type 20, and no more.
        assertEquals(listOf(20), server.store.actions.filter { it.uponId == first }.map { it.typeId })
        // The looping post's first action is the same type 20, then type 88.
        assertEquals(listOf(20, 88), server.store.actions.filter { it.uponId == last }.map { it.typeId }.take(2))
        // One viewer is shown on the last post.
        assertEquals("1", rowText(home, R.id.tvViews))
    }

    @Test
    fun likeStarCommentReportShareAndDeleteOwnPost() {
        val alice = signedIn("alice")
        val mine = post(alice, "mine")
        val bob = signedIn("bob")
        val bobs = post(bob, "bob's")
        // Starting as alice, her own post is in For You along with bob's.
        val home = home(alice)
        settle("feed") { feed(home)?.view != null }
        feedView(home, R.id.tvForYou).performClick()
        // bob's post is newer, so it is on screen first.
        settle("for you") { adapter(home).itemCount == 2 && text(home) == "bob's" }
        val p = server.store.posts[bobs]!!

        row(home).ivLike.performClick()
        // Waits for the store and for the button to be enabled again before the next tap.
        settle("liked") { p.favoritedBy == setOf(alice.userID) && row(home).ivLike.isEnabled }
        assertEquals("1", rowText(home, R.id.tvLikes))
        assertTrue(row(home).ivLike.isSelected)
        row(home).ivLike.performClick()
        settle("unliked") { p.favoritedBy.isEmpty() && row(home).ivLike.isEnabled }
        // Tapping again removes the like and brings the count back to 0.
        assertEquals("0", rowText(home, R.id.tvLikes))

        row(home).ivStar.performClick()
        settle("starred") { p.starredBy == setOf(alice.userID) && row(home).ivStar.isEnabled }
        assertTrue(row(home).ivStar.isSelected)
        row(home).ivStar.performClick()
        settle("unstarred") { p.starredBy.isEmpty() && row(home).ivStar.isEnabled }
        assertFalse(row(home).ivStar.isSelected)

        val box = rowView<EditText>(home, R.id.edtAddComment)
        val icon = box.compoundDrawables[2]
        box.setText("nice one")
        // Typing swaps the send icon for a different drawable.
        assertNotSame("the send icon is tinted", icon, box.compoundDrawables[2])
        // An ACTION_UP one pixel from the box's right edge lands on the send icon and posts the
        // comment.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.right.toFloat() - 1, 1f, 0))
        settle("commented") { server.store.comments.map { it.text } == listOf("nice one") && rowText(home, R.id.tvComments) == "1" }
        // Comments are switched off in the store behind the app's back, so the next send is
        // refused with a toast.
        p.commentsOn = false
        box.setText("too late")
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.right.toFloat() - 1, 1f, 0))
        settle("refused") { ShadowToast.getTextOfLatestToast() == "Comments are turned off for this post" }
        p.commentsOn = true

        rowView<View>(home, R.id.ivComment).performClick()
        // The comment icon opens a dialog tagged "comments" that shows the first comment.
        settle("comments") { (home.supportFragmentManager.findFragmentByTag("comments")?.view?.let { texts(it) } ?: emptyList()).contains("nice one") }
        val comments = home.supportFragmentManager.findFragmentByTag("comments") as DialogFragment
        comments.view!!.findViewById<EditText>(R.id.etComments).setText("great")
        comments.view!!.findViewById<View>(R.id.ivSend).performClick()
        settle("second comment") { server.store.comments.map { it.text } == listOf("nice one", "great") }
        settle("shown in the dialog") { texts(comments.view!!).contains("great") }
        comments.dismiss()
        // Closing the dialog brings the row's count to 2.
        settle("count") { rowText(home, R.id.tvComments) == "2" }

        rowView<View>(home, R.id.ivMore).performClick()
        // The first menu option reports the post.
        popupOption(0)
        settle("reported") { p.reportedBy == setOf(alice.userID) && ShadowToast.getTextOfLatestToast() == "Report Post Successfully" }

        rowView<View>(home, R.id.ivShare).performClick()
        // Share starts a chooser; the wrapped intent's text begins with the post text.
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("bob's"))

        forward(home, "mine")
        rowView<View>(home, R.id.ivMore).performClick()
        // On alice's own post, the fourth option deletes it once the dialog is confirmed.
        popupOption(3)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle("deleted") { server.store.posts[mine]!!.deleted && adapter(home).itemCount == 1 }
        // After the delete, bob's post is on screen again.
        settle("the post now on screen plays") { text(home) == "bob's" }
        val seen = server.store.actions.count { it.uponId == bobs }
        row(home).ivForwardStory.performClick()
        // A forward tap ends its stories, which records a new action on it.
        settle("its stories end on the forward tap") { server.store.actions.count { it.uponId == bobs } > seen }
    }

    @Test
    fun postInfoShowsCountsLinksAndTheListsTheMembershipAllows() {
        val carol = signedIn("carol")
        val bob = signedIn("bob")
        // The description tags carol and holds #sunset; carol is also passed as a mention.
        val id = post(bob, "evening", description = "Evening #sunset with @carol", mentions = listOf(carol.userID))
        val alice = signedIn("alice")
        follows(alice, bob)
        // carol's like is written straight into the store.
        server.store.posts[id]!!.favoritedBy.add(carol.userID)
        val home = home()
        settle("feed") { feedLoaded(home) && text(home) == "evening" }

        fun info(): DialogFragment {
            // The details icon opens a dialog fragment tagged "postDetails".
            rowView<View>(home, R.id.ivDetails).performClick()
            settle("info") { home.supportFragmentManager.findFragmentByTag("postDetails")?.view != null }
            return home.supportFragmentManager.findFragmentByTag("postDetails") as DialogFragment
        }
        var dialog = info()
        assertEquals("1", dialog.view!!.findViewById<TextView>(R.id.tvLikes).text.toString())
        // The one mention shows as "1 Tags".
        assertEquals("1 Tags", dialog.view!!.findViewById<TextView>(R.id.tvTagCount).text.toString())
        // The likers list is for membership 3; this free member's tap opens nothing.
        dialog.view!!.findViewById<View>(R.id.llLikes).performClick()
        advance(100)
        // No fragment was pushed into the container.
        assertNull(top(home))
        dialog.view!!.findViewById<View>(R.id.tvTagCount).performClick()
        // The tag count opens the list of tagged users, which shows carol.
        settle("tagged users") { (top(home) as? UsersListFragment)?.view?.let { texts(it).contains("carol") } == true }
        home.onBackPressed()
        settle("back") { top(home) == null }

        // The info dialog is opened again before its description link is used.
        dialog = info()
        // The #sunset link opens that hashtag's list, which holds this one post.
        clickLink(dialog.view!!.findViewById(R.id.tvDescription), "#sunset")
        settle("hashtag posts") {
            (top(home) as? HashTagPostListFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 1
        }
    }

    @Test
    fun authorProfileAndSoundPostsOpenFromThePostAndItsGrid() {
        val bob = signedIn("bob")
        // Sound 1 is attached to the post.
        post(bob, "with a sound", soundId = 1)
        val alice = signedIn("alice")
        follows(alice, bob)
        val home = home()
        settle("feed") { feedLoaded(home) && text(home) == "with a sound" }

        rowView<View>(home, R.id.tvName).performClick()
        // The author's name opens their profile.
        settle("bob's profile") { (top(home) as? ProfileFragment)?.view?.let { texts(it).contains("bob") } == true }
        home.onBackPressed()
        settle("back") { top(home) == null }

        rowView<View>(home, R.id.tvSound).performClick()
        settle("sound posts") {
            (top(home) as? SoundPostFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.let { it.adapter!!.itemCount == 1 && it.childCount == 1 } == true
        }
        val sound = top(home)!!.view!!
        // The sound screen shows the name the store holds for sound 1.
        assertEquals("Morning Walk", sound.findViewById<TextView>(R.id.tvSoundName).text.toString())
        // Tapping that sound's only post opens it in PostDetailsActivity.
        sound.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val details = follow(home, PostDetailsActivity::class.java)
        settle("post details") { adapter(details).globalHolder != null && text(details) == "with a sound" }
    }

    @Test
    fun postDetailsOpensFromANotificationTheUnreadListAChannelAndAGameAndPagesTheGame() {
        val alice = signedIn("alice")
        val mine = post(alice, "mine")
        val bob = signedIn("bob")
        // bob posts an action of type 19 on alice's post, which her notifications then show as
        // "bob liked your post".
        RestClient.getClient().apiPostActions(PostAction(19, bob.userID, mine, bob.userID, bob.userAuthenticationKey,
            bob.membershipTypeID, bob.userDeviceID, APP_ID, VERSION_ID, API_KEY, 0)).execute()
        for (i in 1..21) post(bob, "#puzzlerun $i")
        follows(alice, bob)
        // The app starts as alice, who follows bob.
        val home = home(alice)
        settle("feed") { feedLoaded(home) }

        feedView(home, R.id.ivNotification).performClick()
        settle("notifications") { top(home)?.view?.let { v -> texts(v).any { it.startsWith("bob liked your post") } } == true }
        // The notification's row opens the post it is about.
        rowWith(top(home)!!.view!!, "bob liked").performClick()
        var details = follow(home, PostDetailsActivity::class.java)
        settle("the notified post") { adapter(details).globalHolder != null && text(details) == "mine" }

        fun open(vararg extras: Pair<String, Any>): PostDetailsActivity = launch(PostDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity::class.java).putExtra("dataBundle", Bundle().apply {
                for ((k, v) in extras) if (v is Int) putInt(k, v) else putString(k, v as String)
            }))
        // The unread-posts list and a channel's "play all", as their screens open it.
        details = open("unreadUserId" to bob.userID, "type" to 24, "urUnreadList" to "urUnreadList")
        settle("bob's unread posts") { adapter(details).globalHolder != null && adapter(details).itemCount == 20 }
        // Channel 3 opened as type 18 starts at bob's newest, "#puzzlerun 21".
        details = open("channelId" to 3, "type" to 18)
        settle("following channel") { adapter(details).globalHolder != null && text(details) == "#puzzlerun 21" }

        // A game's posts from Explore's games, paged when the last one shows.
        details.finish()
        home.findViewById<View>(R.id.llBottomBar).findViewById<View>(R.id.ivExplore).performClick()
        fun explore() = home.supportFragmentManager.fragments.filterIsInstance<InstaPostsFragment>().first().view!!
        settle("channels") { explore().findViewById<RecyclerView>(R.id.recyclerViewTop).childCount > 0 }
        // The first entry in the channels strip, which ExploreTest shows to be Gaming.
        explore().findViewById<RecyclerView>(R.id.recyclerViewTop).getChildAt(0).performClick()
        settle("games") { (top(home) as? GameListFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0 > 0 }
        top(home)!!.view!!.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        details = follow(home, PostDetailsActivity::class.java)
        settle("game posts") { adapter(details).globalHolder != null && text(details) == "#puzzlerun 21" }
        // Nineteen forward taps reach the end of the first page, which asks for the game's second
        // page.
        for (i in 20 downTo 2) forward(details, "#puzzlerun $i")
        settle("game page 2") { adapter(details).itemCount == 21 }
        // The second page holds only "#puzzlerun 1".
        forward(details, "#puzzlerun 1")
    }

    @Test
    fun freeMembersSeeANativeAdRowAndAnInterstitialAfterFivePosts() {
        val bob = signedIn("bob")
        for (i in 1..6) post(bob, "bob $i")
        val alice = signedIn("alice")
        follows(alice, bob)
        val home = home()
        settle("feed") { feedLoaded(home) && text(home) == "bob 6" }
        // Reflection reads the adapter's private interstitialAd.
        val interstitial = FeedsListAdapter::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }
            .get(adapter(home)) as InterstitialAd
        var shown = 0
        // The original listener is kept so that closing still runs the app's own handler.
        val listener = interstitial.adListener
        interstitial.adListener = object : AdListener() {
            // Counts every time the interstitial opens.
            override fun onAdOpened() { shown++ }
            override fun onAdClosed() = listener.onAdClosed()
        }
        // Each 5 s passes one post's single image story: bob 5, 4, 3 and 2 in turn.
        for (i in 5 downTo 2) {
            advance(5000)
            settle("bob $i") { text(home) == "bob $i" }
        }
        // The interstitial has not opened yet.
        assertEquals(0, shown)
        // The fifth row is an ad; the member swipes on.
        settle("ad row") { row(home).uAdView.visibility == View.VISIBLE }
        // The ad row hides the post layout.
        assertEquals(View.GONE, row(home).clPost.visibility)
        assertEquals(listOf("Ad", "Open"), texts(row(home).itemView))
        val rv = feedView(home, R.id.recyclerView)
        // One timestamp starts the swipe; each event follows 10 ms after the last.
        val t = SystemClock.uptimeMillis()
        // A leftward swipe of 240 px at height 200: DOWN at 280, MOVEs at 220 and 140, UP at 40.
        for ((k, x) in listOf(280f, 220f, 140f, 40f).withIndex())
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * k, if (k == 0) MotionEvent.ACTION_DOWN else if (k == 3) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE, x, 200f, 0))
        // After the ad comes the last post, bob 1.
        settle("bob 1") { text(home) == "bob 1" }
        // Moving past the ad row opens the interstitial exactly once.
        settle("interstitial") { shown == 1 }
    }

    companion object {
        /**
         * Decoded once and used as the body of every uploaded file part, for images and videos
         * alike.
         */
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
    }
}
