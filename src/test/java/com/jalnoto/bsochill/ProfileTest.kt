/*
 * Tests Home's profile screens under Robolectric against the backend store in server.store. Each
 * test seeds members, posts, follows and blocks straight into the store and signs members in. It
 * then launches the app from the splash screen to Home and taps through real views. Finally it
 * checks both what the screens show and what the store now holds. Answers arrive asynchronously,
 * so steps wait through waitUntil and advance, which come from AppTest. The all, top and page
 * helpers find the newest shown fragment of a type anywhere in the fragment tree, rows lays a list
 * out so its rows can be tapped, and popUpItem picks from pop-up menus.
 */
package com.jalnoto.bsochill

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.LoginActivity
import com.jalnoto.bsochill.views.activities.PostDetailsActivity
import com.jalnoto.bsochill.views.dialogFragments.PostDetailDialogFragment
import com.jalnoto.bsochill.views.fragments.PostDetailPagerFragment
import com.jalnoto.bsochill.views.activities.SplashActivity
import com.jalnoto.bsochill.views.fragments.AnalyticsPager
import com.jalnoto.bsochill.views.fragments.BlockedUsersFragment
import com.jalnoto.bsochill.views.fragments.EditProfileFragment
import com.jalnoto.bsochill.views.fragments.FollowersListFragment
import com.jalnoto.bsochill.views.fragments.ImageViewFragment
import com.jalnoto.bsochill.views.fragments.ManageAccountFragment
import com.jalnoto.bsochill.views.fragments.OverviewAnalyticsFragment
import com.jalnoto.bsochill.views.fragments.FolowersAnalyticsFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.fragments.ProfilePagerFragment
import com.jalnoto.bsochill.views.fragments.SettingsFragment
import com.jalnoto.bsochill.views.fragments.SettingsLatestFragment
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.utils.LOCAL_PATH_FOR_IMAGES
import com.jalnoto.bsochill.utils.LOCAL_STORAGE_BASE_PATH
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stub.backend.Store
import java.io.File

/**
 * The device's picture gallery, which keeps no copy of a picture the app hands it: Robolectric's
 * ImageDecoder can't read a file on API 35, where the gallery would decode it.
 */
@Implements(MediaStore.Images.Media::class)
class NoGalleryCopies {
    companion object {
        @JvmStatic @Implementation
        fun insertImage(cr: ContentResolver?, imagePath: String?, name: String?, description: String?): String? = null
    }
}

class ProfileTest : AppTest() {

    /**
     * Finds the member by username among the store's users. first throws NoSuchElementException
     * when no member has that name, so a misspelt name fails the test at once.
     */
    private fun user(name: String): Store.User = server.store.users.values.first { it.username == name }

    /** A member signed in as the app does: the last one is the app's login. */
    private fun member(name: String): Store.User = signedIn(name).let { user(name) }

    /**
     * Puts a member straight into the store under [id] without signing them in, replacing any
     * member already stored under that id. Every member added this way has the same password and
     * membership type.
     */
    private fun addUser(id: Int, name: String) = Store.User().apply {
        this.id = id; username = name; displayName = name; password = "x"; membershipTypeID = 1
        server.store.users[id] = this
    }

    /**
     * Stores a post with one picture item owned by [owner]. The item takes the post's own id and
     * reuses the profile photo url of the store's member 1. A later post with the same id replaces
     * this one.
     */
    private fun addPost(id: Int, owner: Store.User, pinned: Boolean = false) = Store.Post().apply {
        this.id = id; userId = owner.id; typeId = 7; date = "2024-01-01T00:00:00"; this.pinned = pinned
        items.add(Store.Item().apply { this.id = id; typeId = 4; url = server.store.users[1]!!.profilePhoto })
        server.store.posts[id] = this
    }

    /** a follows (or blocks) b. */
    private fun link(a: Store.User, b: Store.User, blocks: Boolean = false) =
        (if (blocks) server.store.blocks else server.store.follows).add(Store.Follow().apply {
            // The new row's id counts both lists, so ids run 500, 501 and so on as long as rows
            // are only added.
            id = 500 + server.store.follows.size + server.store.blocks.size; followerId = a.id; followeeId = b.id
        })

    /**
     * Starts at the splash screen and follows the activity it starts, so Home opens the way a
     * signed-in member reaches it.
     */
    private fun home(): HomeActivity = follow(launch(SplashActivity::class.java), HomeActivity::class.java)

    /**
     * Lists fragments depth first, each parent before the fragments of its child manager, and
     * descends only into added fragments. Because children come after their parent, last() in the
     * helpers below finds the most nested, newest match.
     */
    private fun all(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + if (it.isAdded) all(it.childFragmentManager) else emptyList() }

    /** The last shown fragment of type T, pages of pagers included. */
    private inline fun <reified T : Fragment> top(home: HomeActivity): T {
        // The wait is named after T's class for the failure message. It ends once some fragment of
        // type T has a view.
        waitUntil(T::class.java.simpleName) { all(home.supportFragmentManager).any { it is T && it.view != null } }
        // Among the matches that have views, the one latest in the walk wins, so a screen opened
        // over an older one of the same type is picked.
        return all(home.supportFragmentManager).filterIsInstance<T>().last { it.view != null }
    }

    /** Home's fourth tab, once its profile has loaded. */
    private fun profileTab(home: HomeActivity): ProfileFragment {
        // ivProfile also exists inside the profile screen itself, as the photo, so the lookup is
        // narrowed to the bottom bar first.
        home.findViewById<View>(R.id.llBottomBar).findViewById<View>(R.id.ivProfile).performClick()
        // Expects exactly one ProfileFragment at the activity's top level. single() fails on none
        // or on several.
        val p = home.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
        // The tab strip turning visible is the sign of loading used here. The fragment's view must
        // already exist, because view!! is read on every poll.
        waitUntil("profile") { p.view!!.findViewById<View>(R.id.tabLayout).visibility == View.VISIBLE }
        return p
    }

    /**
     * Each of these shortcuts reads or taps a view inside the fragment's own view, and each throws
     * if the fragment has no view yet.
     */
    private fun Fragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()
    private fun Fragment.click(id: Int) = view!!.findViewById<View>(id).performClick()
    private fun Fragment.list(id: Int = R.id.recyclerView): RecyclerView = view!!.findViewById(id)

    /** The row views the list holds once laid out. */
    private fun rows(rv: RecyclerView): List<View> {
        // measure(0, 0) is an UNSPECIFIED measure spec, and layout then gives the list 1000 by
        // 1000 pixels. Only the rows that fit are created, so childCount counts laid-out rows, not
        // the adapter's items.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    @Test
    fun ownProfileShowsCountsBioAndPhoto() {
        val bob = member("bob")
        val alice = member("alice")
        alice.status = "Painter from Lyon"
        alice.profilePhoto = server.store.users[1]!!.profilePhoto
        // One follow into the login and two posts owned by the login give the header counts 2
        // posts, 1 follower and 0 followings.
        link(bob, alice)
        addPost(900, alice); addPost(901, alice)
        val p = profileTab(home())
        assertEquals(listOf("2", "1", "0"), listOf(p.text(R.id.tvPosts), p.text(R.id.tvFollowers), p.text(R.id.tvFollowings)))
        assertEquals("Painter from Lyon", p.text(R.id.tvDescription))
        assertEquals("@alice", p.text(R.id.tvUserName))
        // Tapping the photo opens the image viewer, which carries the photo's url in its "image"
        // argument.
        p.click(R.id.ivProfile)
        val viewer = top<ImageViewFragment>(p.activity as HomeActivity)
        assertEquals(alice.profilePhoto, viewer.arguments!!.getString("image"))
    }

    @Test
    fun ownProfileTabsPageAndFollowPostEvents() {
        val bob = member("bob")
        val alice = member("alice")
        // Posts 901 to 925 belong to the login, and the last two are pinned, so My Posts holds 25
        // and Featured holds 2. The other member's post 990, starred by the login, is the one
        // Starred item.
        for (i in 1..25) addPost(900 + i, alice, pinned = i > 23)
        addPost(990, bob).starredBy.add(alice.id)
        val home = home()
        val p = profileTab(home)
        val tabs = p.view!!.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("My Posts", "Starred", "Featured"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // My Posts is the pager page whose "type" argument is 8. Starred and Featured below are 9
        // and 23.
        val grid = page(home, 8).list()
        // The grid loads 20 posts first. Scrolling past the laid-out rows asks for the remaining
        // 5.
        waitUntil("first page") { grid.adapter!!.itemCount == 20 }
        // rows() lays the grid out first, so scrollBy has rows to move past.
        rows(grid); grid.scrollBy(0, 5000)
        waitUntil("second page") { grid.adapter!!.itemCount == 25 }
        tabs.getTabAt(1)!!.select()
        waitUntil("starred") { page(home, 9).list().adapter!!.itemCount == 1 }
        tabs.getTabAt(2)!!.select()
        waitUntil("featured") { page(home, 23).list().adapter!!.itemCount == 2 }
        // A post opened from the grid and deleted on its own screen leaves the grid.
        tabs.getTabAt(0)!!.select()
        waitUntil("first page again") { grid.adapter!!.itemCount == 20 }
        grid.scrollToPosition(0)
        // The delete below is checked on post 925, so that is the post in the grid's first row.
        rows(grid)[0].performClick()
        val details = follow(home, PostDetailsActivity::class.java)
        val feed = details.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("post screen") { feed.adapter!!.itemCount > 0 }
        // ivMore opens the post's pop-up menu. Its Delete row is tapped next, and then the
        // confirmation dialog is accepted.
        rows(feed)[0].findViewById<View>(R.id.ivMore).performClick()
        popUpItem(home.getString(R.string.delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The grid object kept from before drops to 19 rows. The store keeps the post but marks it
        // deleted.
        waitUntil("deleted") { grid.adapter!!.itemCount == 19 }
        assertTrue(server.store.posts[925]!!.deleted)
        // Back on the tab, the pages are built anew and My Posts pages on once.
        home.findViewById<View>(R.id.ivHome).performClick()
        profileTab(home)
        // Leaving for the home tab and coming back rebuilds the pages, so the test waits for a My
        // Posts list that is not the old grid object.
        waitUntil("My Posts anew") { page(home, 8).list() !== grid }
        val again = page(home, 8).list()
        waitUntil("first page anew") { again.adapter!!.itemCount == 20 }
        // The page comes back attached and made anew, so its first page is asked twice; both land first.
        Thread.sleep(500); advance(0)
        rows(again); again.scrollBy(0, 5000)
        waitUntil("the rest") { again.adapter!!.itemCount != 20 }
        // Gives a late answer to a repeated page request time to land before the count is checked.
        advance(1000)
        // 24 is the 25 posts less the deleted one. Any more rows would mean a page was appended
        // twice.
        assertEquals(24, again.adapter!!.itemCount)
    }

    /** Taps [name] in the description of the feed's first post, on the post's details. */
    private fun mention(home: HomeActivity, feed: RecyclerView, name: String) {
        // ivDetails in the row opens a details dialog whose description holds one ClickableSpan
        // for each linked name.
        rows(feed)[0].findViewById<View>(R.id.ivDetails).performClick()
        val description = top<PostDetailDialogFragment>(home).view!!.findViewById<TextView>(R.id.tvDescription)
        val text = description.text as Spanned
        // single() needs exactly one span covering exactly [name]. onClick is called directly with
        // the TextView, as a tap on the span would call it.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == name }.onClick(description)
    }

    /**
     * Each profile tab is its own ProfilePagerFragment, so the page is found by its "type"
     * argument. The newest page with a view wins.
     */
    private fun page(home: HomeActivity, type: Int) =
        all(home.supportFragmentManager).filterIsInstance<ProfilePagerFragment>().last { it.arguments!!.getInt("type") == type && it.view != null }

    @Test
    fun profileOpenedByNameUnfollowsAndBlocksThatUser() {
        val bob = member("bob")
        val alice = member("alice")
        // The login follows the other member, so that member's profile starts with Unfollow, and
        // one unfollow empties the follows.
        link(alice, bob)
        // The description names one existing member and one name no member has, so both outcomes
        // of tapping a name are reached.
        addPost(900, bob).description = "New mural with @bob, thanks @nobody"
        val home = home()
        val feed = top<PostDetailPagerFragment>(home).list()
        waitUntil("feed") { feed.adapter!!.itemCount == 1 }
        mention(home, feed, "@nobody")
        // A name with no member only shows a message. The check below finds no ProfileFragment
        // carrying arguments, so no other profile was opened.
        waitUntil("not found") { texts(home.window.decorView).contains("User not found") }
        assertTrue(home.supportFragmentManager.fragments.none { it is ProfileFragment && it.arguments != null })
        mention(home, feed, "@bob")
        val other = top<ProfileFragment>(home)
        waitUntil("bob's profile") { other.text(R.id.tvUserName) == "@bob" }
        assertEquals(View.VISIBLE, other.view!!.findViewById<View>(R.id.ivBack).visibility)
        assertEquals("Unfollow", other.text(R.id.btnFollowSelection))
        other.click(R.id.btnFollowSelection)
        waitUntil("unfollow") { server.store.follows.isEmpty() }
        // The settings icon on another member's profile opens a pop-up. Its Block row adds a block
        // from the login to that member.
        other.click(R.id.ivSettings)
        popUpItem(home.getString(R.string.block))
        waitUntil("block") { server.store.blocks.any { it.followerId == alice.id && it.followeeId == bob.id } }
    }

    @Test
    fun otherProfileByIdFollowsUnfollowsBlocksAndUnblocks() {
        val bob = member("bob")
        val alice = member("alice")
        // Here the other member follows the login but not the other way round. The login's
        // followers list therefore has one row, and the profile opened from it offers Follow.
        link(bob, alice)
        val home = home()
        profileTab(home).click(R.id.llFollowers)
        val followers = top<FollowersListFragment>(home)
        waitUntil("followers") { followers.list().adapter!!.itemCount == 1 }
        rows(followers.list())[0].findViewById<View>(R.id.tvProfileName).performClick()
        val other = top<ProfileFragment>(home)
        waitUntil("bob's profile") { other.text(R.id.tvUserName) == "@bob" }
        assertEquals("Follow", other.text(R.id.btnFollowSelection))
        other.click(R.id.btnFollowSelection)
        waitUntil("follow") { server.store.follows.any { it.followerId == alice.id && it.followeeId == bob.id } }
        // The second tap waits for the button to be enabled again, which is the sign used here
        // that the follow has been answered.
        waitUntil("button back") { other.view!!.findViewById<View>(R.id.btnFollowSelection).isEnabled }
        other.click(R.id.btnFollowSelection)
        waitUntil("unfollow") { server.store.follows.none { it.followerId == alice.id } }
        other.click(R.id.ivSettings)
        popUpItem(home.getString(R.string.block))
        waitUntil("block") { server.store.blocks.any { it.followerId == alice.id && it.followeeId == bob.id } }
        // The same menu now offers Unblock, which removes the only block row.
        other.click(R.id.ivSettings)
        popUpItem(home.getString(R.string.un_block))
        waitUntil("unblock") { server.store.blocks.isEmpty() }
    }

    /** Taps the row of the shown pop-up list that reads [text]. */
    private fun popUpItem(text: String) {
        // Takes the latest PopupWindow that Robolectric's shadow application has recorded. Its
        // content must be a ListView, or the cast fails.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // Rows are matched by their item's toString(). first() fails when no row matches [text].
        val at = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        // performItemClick with a null view calls the list's item listener with that position and
        // id.
        list.performItemClick(null, at, at.toLong())
    }

    @Test
    fun followersAndFollowingsListsSearchAndFollowBack() {
        val bob = member("bob")
        val carol = member("carol")
        val alice = member("alice")
        // Two members follow the login, and the login follows one of them back: the counts start
        // at 2 followers and 1 following.
        link(bob, alice); link(carol, alice); link(alice, carol)
        val home = home()
        val p = profileTab(home)
        p.click(R.id.llFollowers)
        val followers = top<FollowersListFragment>(home)
        waitUntil("followers") { followers.list().adapter!!.itemCount == 2 }
        // Typed, not submitted: a submit would be followed by the typing's own reload, whose late
        // answer could land after the cleared search's.
        followers.view!!.findViewById<SearchView>(R.id.searchView).setQuery("car", false)
        // Lets 700 ms of the app's time pass before the narrowed list is checked.
        advance(700)
        waitUntil("search") { followers.list().adapter!!.itemCount == 1 }
        followers.view!!.findViewById<SearchView>(R.id.searchView).setQuery("", false)
        advance(700)
        waitUntil("all again") { followers.list().adapter!!.itemCount == 2 }
        // The row is chosen by the texts it holds, not by its position.
        val bobRow = rows(followers.list()).first { texts(it).contains("bob") }
        bobRow.findViewById<View>(R.id.tvSelection).performClick()
        // Following back raises the login's followings from 1 to 2 on the profile behind the list.
        waitUntil("follow back") { p.text(R.id.tvFollowings) == "2" }
        assertTrue(server.store.follows.any { it.followerId == alice.id && it.followeeId == bob.id })
        // Back closes the followers list. The followings list then holds both followed members.
        home.onBackPressed()
        p.click(R.id.llFollowings)
        val followings = top<FollowersListFragment>(home)
        waitUntil("followings") { followings.list().adapter!!.itemCount == 2 }
    }

    @Test
    @Config(shadows = [NoGalleryCopies::class])
    fun editProfileTakesCameraPhotoCropsFourByThreeAndUploads() {
        // The app's storage path and the FileProvider's roots are fixed once per process; this
        // test's external storage is put where they point.
        ShadowEnvironment.setExternalStorageDirectory(File(LOCAL_STORAGE_BASE_PATH).parentFile.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        signedIn("alice")
        val home = home()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        profileTab(home).click(R.id.ivEdit)
        val edit = top<EditProfileFragment>(home)
        edit.view!!.findViewById<EditText>(R.id.etName).setText("Alice L")
        edit.view!!.findViewById<EditText>(R.id.etLocation).setText("Lyon")
        edit.view!!.findViewById<EditText>(R.id.etStatus).setText("Painter")
        edit.view!!.findViewById<EditText>(R.id.etLink).setText("https://alice.example")
        edit.click(R.id.ivChangeImage)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Row 1 of the image-source dialog starts the camera, as the intent check below confirms.
        dialog.listView.performItemClick(null, 1, 1)
        // nextStartedActivityForResult takes the request off Robolectric's queue and keeps the
        // intent used to answer it.
        val camera = shadowOf(home).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera app writes its picture into the file behind the given uri.
        File(LOCAL_PATH_FOR_IMAGES, camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!).outputStream().use {
            // The picture is 400 by 200, a 2:1 shape, so the 4:3 checked at the end can only come
            // from the crop.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The answer is RESULT_OK with no data, so the app must read the picture from the uri it
        // handed out. It then starts the cropper.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitUntil("cropper") { shadowOf(home).peekNextStartedActivityForResult().intent.component!!.className == CropImageActivity::class.java.name }
        val crop = shadowOf(home).nextStartedActivityForResult
        // The cropper runs as a real activity on the crop intent. Its own result code and data are
        // passed back to Home as if it had finished.
        val cropper = launch(CropImageActivity::class.java, crop.intent)
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        edit.click(R.id.btnSubmit)
        val alice = user("alice")
        // An empty profilePhoto means nothing has been uploaded yet. The wait ends once the store
        // holds a url.
        waitUntil("upload") { alice.profilePhoto.isNotEmpty() }
        assertEquals(listOf("Alice L", "Lyon", "Painter", "https://alice.example"), listOf(alice.displayName, alice.location, alice.status, alice.link))
        // The saved photo is downloaded from its url and must be 4:3 within 0.01, for example 400
        // by 300.
        val saved = BitmapFactory.decodeStream(java.net.URL(alice.profilePhoto).openStream())
        assertEquals(4.0 / 3, saved.width.toDouble() / saved.height, 0.01)
        // After a save the edit screen is removed from Home's fragments.
        waitUntil("back on profile") { home.supportFragmentManager.fragments.none { it is EditProfileFragment } }
    }

    @Test
    fun editProfileWithoutNewPhotoKeepsTheOldOneAndNeedsAName() {
        val alice = member("alice")
        alice.profilePhoto = server.store.users[1]!!.profilePhoto
        val home = home()
        val p = profileTab(home)
        p.click(R.id.ivEdit)
        val edit = top<EditProfileFragment>(home)
        // A name of only spaces. The message is checked without any wait, so it comes from the tap
        // itself.
        edit.view!!.findViewById<EditText>(R.id.etName).setText("  ")
        edit.click(R.id.btnSubmit)
        assertTrue(texts(home.window.decorView).contains("Username can not be empty"))
        edit.view!!.findViewById<EditText>(R.id.etName).setText("Alice L")
        edit.click(R.id.btnSubmit)
        waitUntil("saved") { alice.displayName == "Alice L" }
        // No new picture was chosen, so the photo url stays the one set above.
        assertEquals(server.store.users[1]!!.profilePhoto, alice.profilePhoto)
        // The profile behind the form redraws with the new display name.
        waitUntil("profile redrawn") { p.text(R.id.tvName) == "Alice L" }
    }

    @Test
    fun settingsOpenManageAccountAnalyticsAndPages() {
        signedIn("alice")
        val home = home()
        profileTab(home).click(R.id.ivSettings)
        val settings = top<SettingsLatestFragment>(home)
        settings.click(R.id.llTermsOfUse)
        // The terms row and the privacy row each start a view activity whose data is the page's
        // url.
        assertEquals("https://www.company.example/terms.html", shadowOf(home).nextStartedActivity.dataString)
        settings.click(R.id.llPrivacyPolicy)
        assertEquals("https://www.company.example/privacy.html", shadowOf(home).nextStartedActivity.dataString)
        settings.click(R.id.llManageAccount)
        val manage = top<ManageAccountFragment>(home)
        // The manage-account page must show both switch texts.
        assertTrue(texts(manage.view!!).containsAll(listOf(home.getString(R.string.switch_to_buisness), home.getString(R.string.switch_to_creator))))
        // Back returns to settings, whose fragment is still used for the next tap.
        home.onBackPressed()
        settings.click(R.id.llAnalytics)
        val analytics = top<AnalyticsPager>(home)
        val overview = top<OverviewAnalyticsFragment>(home)
        // The overview list has one row for each challenge in the store.
        waitUntil("challenges") { overview.list().adapter!!.itemCount == server.store.challenges.size() }
        analytics.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val followers = top<FolowersAnalyticsFragment>(home)
        // The followers tab draws a pie chart whose x labels are exactly "2008" and "2009", in
        // that order.
        assertEquals(listOf("2008", "2009"), followers.view!!.findViewById<PieChart>(R.id.pieChart).data.xVals)
    }

    @Test
    fun blockedUsersPageWithoutRepeatsAndUnblock() {
        val alice = member("alice")
        // 25 members, ids 101 to 125, each blocked by the login, which is more than one page of
        // the list.
        for (i in 1..25) link(alice, addUser(100 + i, "user$i"), blocks = true)
        val home = home()
        profileTab(home)
        // The old settings screen is the one that opens the blocked users list.
        home.supportFragmentManager.addSlidingFragmentBackStack(SettingsFragment(), "settings", R.id.flContainer)
        top<SettingsFragment>(home).click(R.id.tvBlockedUsers)
        val blocked = top<BlockedUsersFragment>(home)
        val rv = blocked.list()
        waitUntil("first page") { rv.adapter!!.itemCount == 20 }
        rows(rv); rv.scrollBy(0, 5000)
        waitUntil("second page") { rv.adapter!!.itemCount == 25 }
        // Lets a repeated page request land. 25 rows afterwards means no row came twice.
        advance(1000)
        assertEquals(25, rv.adapter!!.itemCount)
        // The first row's button unblocks that member, leaving one row less both on screen and in
        // the store.
        rows(rv)[0].findViewById<View>(R.id.tvSelection).performClick()
        waitUntil("unblock") { rv.adapter!!.itemCount == 24 }
        assertEquals(24, server.store.blocks.size)
    }

    @Test
    fun logoutEndsTheSessionAndOpensLogin() {
        val alice = member("alice")
        val home = home()
        profileTab(home).click(R.id.ivSettings)
        top<SettingsLatestFragment>(home).click(R.id.llLogout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The wait only peeks at the started activity, so follow() can still take it next.
        waitUntil("login screen") { shadowOf(home).peekNextStartedActivity() != null }
        follow(home, LoginActivity::class.java)
        // Home finishes as it starts the login screen.
        assertTrue(home.isFinishing)
        // The server drops the member's auth key, and the stored login is gone from the
        // preferences too.
        waitUntil("session ended") { alice.authKey == null }
        assertFalse(UserPreferences(home).isAlreadyLogin)
    }
}
