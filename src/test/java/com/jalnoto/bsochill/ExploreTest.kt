/*
 * Covers the Explore tab: the posts grid and its paging, the channels strip, a post owner's menu,
 * search, the games list and the leaderboard. Posts are written straight into server.store by
 * post(), so no upload happens. explore() starts the app as the member signed up last and opens
 * the tab, while list, click, top and menu find views and drive taps and popups. Each test seeds
 * members and posts, opens Explore, then checks both what the screens show and the flags left in
 * the store.
 */
package com.jalnoto.bsochill

import android.content.DialogInterface
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.activities.SplashActivity
import com.jalnoto.bsochill.views.fragments.GameListFragment
import com.jalnoto.bsochill.views.fragments.HashTagPostListFragment
import com.jalnoto.bsochill.views.fragments.InstaChannelPostsFragment
import com.jalnoto.bsochill.views.fragments.InstaPostsFragment
import com.jalnoto.bsochill.views.fragments.LeaderBoardFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.fragments.SearchFragment
import stub.backend.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Relies on AppTest for signedIn, launch, follow, waitUntil, advance, texts and server.
 */
class ExploreTest : AppTest() {

    /** A photo post by [by] with [text] and its #hashtags, put into the server's store. */
    private fun post(by: LoginResponse, text: String): Int = with(server.store) {
        // Builds the record in place; none of the app's endpoints is called.
        val p = Store.Post()
        // Ids follow the number of stored posts, so with two posts stored the next one gets id 3;
        // newer posts have higher ids.
        p.id = posts.size + 1
        p.userId = by.userID
        // Type 7 is the post type the upload in FeedTest also uses.
        p.typeId = 7
        p.text = text
        p.date = "2024-01-01T00:00:00"
        // One item of type 4 whose url is the first stored channel's thumbnail; this needs the
        // store to hold at least one channel.
        p.items.add(Store.Item().apply { id = p.id; typeId = 4; url = channels[0].asJsonObject["ChannelThumbnail"].asString })
        // For "morning #sunrise and #sunset" the post gets the tags sunrise and sunset;
        // putIfAbsent keeps the id of a tag already known and numbers a new one size + 1.
        Regex("#(\\w+)").findAll(text).forEach { p.hashtags.add(it.groupValues[1]); hashtags.putIfAbsent(it.groupValues[1], hashtags.size + 1) }
        posts[p.id] = p
        // The new post's id is the value of the `with` block.
        p.id
    }

    /** Starts the app, signed in as the last [signedIn] user, and opens the Explore tab. */
    private fun explore(): Pair<HomeActivity, InstaPostsFragment> {
        val splash = launch(SplashActivity::class.java)
        // 2.5 s of app time lets the splash screen move on before HomeActivity is followed.
        advance(2500)
        val home = follow(splash, HomeActivity::class.java)
        home.findViewById<android.view.View>(R.id.ivExplore).performClick()
        // single() fails if the Explore fragment is missing or was added twice.
        val tab = home.supportFragmentManager.fragments.filterIsInstance<InstaPostsFragment>().single()
        return home to tab
    }

    /**
     * Defaults to the fragment's main list; recyclerViewTop and recyclerViewTags are passed for
     * the strip and tag lists.
     */
    private fun list(f: Fragment, id: Int = R.id.recyclerView) = f.view!!.findViewById<RecyclerView>(id)

    /** Clicks the row of [rv] that shows [text]. */
    private fun click(rv: RecyclerView, text: String) {
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { text in texts(it) }.performClick()
        // Half a second lets the screen the tap opens be added before the caller looks for it.
        advance(500)
    }

    /**
     * The last fragment of the type is the one most recently pushed.
     */
    private inline fun <reified T : Fragment> top(home: HomeActivity): T = home.supportFragmentManager.fragments.filterIsInstance<T>().last()

    @Test
    fun gridPagesAndAChannelOpensItsPostsThenAPostOpensAtThatPost() {
        val friend = signedIn("omar")
        // mira signs up last, so the app starts as her.
        signedIn("mira")
        repeat(25) { post(friend, "sunset $it") }
        val (home, tab) = explore()
        val grid = list(tab)
        // 25 posts give a first page of 20.
        waitUntil("first page") { grid.adapter!!.itemCount == 20 }
        waitUntil("the channels strip") { texts(list(tab, R.id.recyclerViewTop)) == listOf("Gaming", "Leaderboard", "For You", "Following") }
        // Scrolling far past the end asks for the next page, which brings the remaining 5.
        grid.scrollBy(0, 10000)
        waitUntil("second page") { grid.adapter!!.itemCount == 25 }
        // Leaving for the wallet and coming back reloads the grid from its first page.
        home.findViewById<View>(R.id.ivWallet).performClick()
        advance(500)
        home.findViewById<View>(R.id.ivExplore).performClick()
        // The reload is done once the swipe-refresh stops spinning, and the grid is back to 20.
        waitUntil("the grid reloaded") { !tab.view!!.findViewById<SwipeRefreshLayout>(R.id.srl_recycler_view).isRefreshing }
        assertEquals(20, grid.adapter!!.itemCount)

        click(list(tab, R.id.recyclerViewTop), "For You")
        val channel = top<InstaChannelPostsFragment>(home)
        waitUntil("channel posts") { list(channel).adapter?.itemCount == 20 }
        // The third laid-out post is tapped; with the newest first that is "sunset 22".
        list(channel).getChildAt(2).performClick()
        val details = follow(home, PostDetailsActivity::class.java)
        waitUntil("details") { details.findViewById<RecyclerView>(R.id.recyclerView).childCount > 0 }
        val pages = details.findViewById<RecyclerView>(R.id.recyclerView)
        // The details list starts at the tapped post: "sunset 22" is there but the newer "sunset
        // 24" is not.
        assertTrue(texts(pages).toString(), "sunset 22" in texts(pages) && "sunset 24" !in texts(pages))
        // Reaching the 20th page in details loads the channel's next page, making 25.
        pages.scrollToPosition(19)
        waitUntil("the channel's next page in details") { pages.adapter!!.itemCount == 25 }
    }

    /** Opens the grid row's menu at [row] and picks [option]; returns the options shown. */
    private fun menu(row: View, option: String?): List<String> {
        row.findViewById<View>(R.id.ivMore).performClick()
        // The popup's content is either the ListView itself or a group holding it as its first
        // child.
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
        // Labels are read through the adapter items' toString.
        val shown = (0 until options.adapter.count).map { options.adapter.getItem(it).toString() }
        // A null option only reads the labels without picking one.
        if (option != null) options.performItemClick(null, shown.indexOf(option), 0)
        // Lets the chosen action reach the store before the caller checks it.
        advance(500)
        return shown
    }

    @Test
    fun ownersMenuOnAGridPostTurnsCommentsStarsPinAndDeletes() {
        val omar = signedIn("omar")
        val me = signedIn("mira")
        // mira's post gets id 1 and omar's id 2, so omar's shows first.
        val mine = post(me, "my beach")
        post(omar, "his hill")
        val (home, tab) = explore()
        waitUntil("channels") { list(tab, R.id.recyclerViewTop).childCount == 4 }
        click(list(tab, R.id.recyclerViewTop), "For You")
        val grid = list(top<InstaChannelPostsFragment>(home))
        waitUntil("channel posts") { grid.childCount == 2 }
        // The first row is omar's, and its menu offers mira nothing.
        assertEquals(emptyList<String>(), menu(grid.getChildAt(0), null))
        val p = server.store.posts[mine]!!
        // The owner's row offers four options; the first pick turns comments off in the store.
        assertEquals(listOf("Turn Off Comments", "Turn Off Stars", "Pin Post", "Delete"), menu(grid.getChildAt(1), "Turn Off Comments"))
        waitUntil("comments off") { !p.commentsOn }
        menu(grid.getChildAt(1), "Turn Off Stars")
        waitUntil("stars off") { !p.starsOn }
        // After both are turned off, the labels switch to "Turn On".
        assertEquals(listOf("Turn On Comments", "Turn On Stars", "Pin Post", "Delete"), menu(grid.getChildAt(1), "Pin Post"))
        waitUntil("pinned") { p.pinned }
        menu(grid.getChildAt(1), "Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the delete dialog leaves one post in the grid and marks the record deleted.
        waitUntil("deleted") { grid.adapter!!.itemCount == 1 }
        assertTrue(p.deleted)
    }

    @Test
    fun searchFindsUsersAndHashtagsThatOpenTheirPostsAndProfile() {
        val sunny = signedIn("sunny")
        // Two posts carry #sunset, one #sunrise and one #food.
        post(sunny, "evening #sunset")
        post(signedIn("omar"), "morning #sunrise and #sunset")
        post(sunny, "lunch #food")
        signedIn("mira")
        val (home, tab) = explore()
        tab.view!!.findViewById<View>(R.id.tvSearch).performClick()
        advance(500)
        val search = top<SearchFragment>(home)
        // Before a query, the list shows the three members signed up so far.
        waitUntil("everyone") { list(search).adapter!!.itemCount == 3 }
        search.view!!.findViewById<SearchView>(R.id.searchView).setQuery("sun", false)
        // 600 ms of app time pass before the results are awaited.
        advance(600)
        // "sun" matches one member, sunny, and two tags, sunset and sunrise; food does not match.
        waitUntil("users and hashtags") { list(search).adapter!!.itemCount == 1 && list(search, R.id.recyclerViewTags).adapter!!.itemCount == 2 }
        // The visible texts in view order: the top tag with its post count, then sunny's row.
        assertEquals(listOf("Search", "sunset", "2 posts", "sunny", "", "Follow"), texts(search.view!!))

        // The first tag, sunset, opens a list of its 2 posts.
        list(search, R.id.recyclerViewTags).getChildAt(0).performClick()
        advance(500)
        val tag = top<HashTagPostListFragment>(home)
        waitUntil("tag posts") { list(tag).childCount == 2 }
        home.onBackPressed()
        list(search).getChildAt(0).findViewById<View>(R.id.tvProfileName).performClick()
        advance(500)
        val profile = top<ProfileFragment>(home)
        // The profile opened is sunny's, passed as the "profileId" argument.
        assertEquals(sunny.userID, profile.arguments!!.getInt("profileId"))
        waitUntil("profile") { "sunny" in texts(profile.view!!) }
    }

    @Test
    fun gamesPageByLastGameIdAndAGameOpensItsPosts() {
        val omar = signedIn("omar")
        post(omar, "level 3 #puzzlerun")
        post(omar, "tower #skyblocks")
        signedIn("mira")
        // 23 copies of the first game, with GameID 30 to 250; the paging checks below expect 25
        // games in all.
        for (id in 3..25) server.store.games.add(server.store.games[0].asJsonObject.deepCopy().apply { addProperty("GameID", id * 10) })
        val (home, tab) = explore()
        waitUntil("channels") { list(tab, R.id.recyclerViewTop).childCount == 4 }
        click(list(tab, R.id.recyclerViewTop), "Gaming")
        val games = list(top<GameListFragment>(home))
        waitUntil("first page") { games.adapter!!.itemCount == 20 }
        // The far scroll loads the second page, bringing the list from 20 to 25.
        games.scrollBy(0, 100000)
        waitUntil("second page") { games.adapter!!.itemCount == 25 }
        // Back at the top, the first game's view is laid out again before it is tapped.
        games.scrollToPosition(0)
        advance(500)
        games.getChildAt(0).performClick()
        val details = follow(home, PostDetailsActivity::class.java)
        val pages = details.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("game posts") { pages.adapter!!.itemCount > 0 }
        // That game's details list holds a single post, the #puzzlerun one.
        assertEquals(1, pages.adapter!!.itemCount)
        assertTrue("level 3 #puzzlerun" in texts(pages))
    }

    @Test
    fun leaderboardShowsTheTopThreeAndRanksAndARowOpensTheProfile() {
        val points = mapOf("ann" to 5_000_000.0, "ben" to 3_000_000.0, "cid" to 2_000_000.0, "dan" to 1_250_000.0)
        // Each name maps to the new member's id, whose stored points are set after signing up.
        val ids = points.mapValues { (name, p) -> signedIn(name).userID.also { server.store.users[it]!!.points = p } }
        signedIn("mira")
        val (home, tab) = explore()
        waitUntil("channels") { list(tab, R.id.recyclerViewTop).childCount == 4 }
        click(list(tab, R.id.recyclerViewTop), "Leaderboard")
        val board = top<LeaderBoardFragment>(home)
        waitUntil("leaderboard") { list(board).adapter!!.itemCount == 6 }
        // The top three are laid out second, first, third, and points show in millions to one
        // decimal, so 1,250,000 reads "1.3 M"; ranks from 4 on start with a space.
        assertEquals(listOf("ben", "3.0 M", "ann", "5.0 M", "cid", "2.0 M", " 4", "dan", "1.3 M", " 5"), texts(board.view!!).take(10))
        list(board).getChildAt(3).performClick()
        advance(500)
        // The fourth laid-out row is dan's, and it opens his profile.
        assertEquals(ids["dan"], top<ProfileFragment>(home).arguments!!.getInt("profileId"))
    }
}
