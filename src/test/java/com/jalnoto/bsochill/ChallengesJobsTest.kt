/*
 * Drives the third Home tab, the challenge and job pager, end to end through Robolectric against
 * the in-process backend: each test seeds `server.store`, signs someone in, opens the tab from
 * Splash, and then checks rows, dialogs, snackbars and what the server recorded. The private
 * helpers chain together: `openTab` reaches the pager, `pager` and `shown` wait for resumed
 * fragments in the right FragmentManager, `list` waits for a RecyclerView to hold an exact row
 * count, and `row` reads a laid-out row. Seeding mostly happens before `openTab` so the first load
 * sees it; one test instead changes the store after loading to reach a server-side check.
 */
package com.jalnoto.bsochill

import android.app.Dialog
import android.content.DialogInterface
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.views.activities.CameraActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.SplashActivity
import com.jalnoto.bsochill.views.dialogFragments.EnterChallengeDialogFragment
import com.jalnoto.bsochill.views.dialogFragments.ProposalDialog
import com.jalnoto.bsochill.views.fragments.BiddedFragment
import com.jalnoto.bsochill.views.fragments.BidsListFragment
import com.jalnoto.bsochill.views.fragments.ChallengeJobPager
import com.jalnoto.bsochill.views.fragments.ChallengesFragment
import com.jalnoto.bsochill.views.fragments.ExploreDetailsFragment
import com.jalnoto.bsochill.views.fragments.SponsoredFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.Store

class ChallengesJobsTest : AppTest() {

    /**
     * At well over 100 characters this is the text the proposal dialog accepts; "Too short" is
     * used to trip its 100-character check.
     */
    private val proposal = "I film and edit short product clips every week; this one would be shot in daylight, cut to 30 seconds and posted with the tag."

    /** Splash -> Home, then the third tab, as a user taps it. */
    private fun openTab(): HomeActivity {
        // `follow` asserts that Splash started Home, which depends on the test having stored a
        // login first through `signedIn`, `member` or `sponsorSignedIn`.
        val home = follow(launch(SplashActivity::class.java), HomeActivity::class.java)
        home.findViewById<View>(R.id.ivWallet).performClick()
        // The pager only exists once the tab has been shown, so this waits for it to resume before
        // any caller looks inside it.
        waitUntil("the third tab") { pager(home)?.isResumed == true }
        return home
    }

    /**
     * Returns null until the tab has been opened, which lets `waitUntil` poll it without throwing.
     */
    private fun pager(home: HomeActivity) = home.supportFragmentManager.fragments.filterIsInstance<ChallengeJobPager>().firstOrNull()

    /**
     * The pager's own pages live in its `childFragmentManager`, so callers pass that; the default
     * Home manager holds pushed pages and dialogs such as ExploreDetailsFragment and
     * ProposalDialog.
     */
    private inline fun <reified T : Fragment> shown(home: HomeActivity, fm: FragmentManager = home.supportFragmentManager): T {
        waitUntil(T::class.java.simpleName) { fm.fragments.any { it is T && it.isResumed } }
        return fm.fragments.filterIsInstance<T>().first()
    }

    private fun list(f: Fragment, size: Int): RecyclerView {
        val rv = f.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Both conditions are needed: the adapter count must match exactly, and at least one child
        // must be laid out so `row` can find view holders.
        waitUntil("$size rows") { rv.adapter!!.itemCount == size && rv.childCount > 0 }
        return rv
    }

    /**
     * The `!!` throws if the position is not laid out, which is why tests scroll back to the top
     * and wait or advance the clock before reading row 0 after a long scroll.
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * The default of 2 matches the seeded challenges; the jobs test adds ids 3..25 and then
     * expects 20 rows on the first page.
     */
    private fun challenges(home: HomeActivity, size: Int = 2) = list(shown<ChallengesFragment>(home, pager(home)!!.childFragmentManager), size)

    private fun sponsored(home: HomeActivity) = shown<SponsoredFragment>(home, pager(home)!!.childFragmentManager)

    private fun jobs(home: HomeActivity, size: Int = 2): RecyclerView {
        // SponsoredFragment only resumes after tab 1 is selected, so the tab is selected before
        // `sponsored` waits for it.
        pager(home)!!.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        return list(sponsored(home), size)
    }

    /**
     * Looks the snackbar's text up from the window root and returns null while no snackbar is
     * shown.
     */
    private fun snack(home: HomeActivity): String? =
        home.findViewById<View>(android.R.id.content).rootView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    /** The alert shown last (Home's country-code dialog may come after it). */
    private fun latestAlert(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()

    /**
     * `alertTitle` is the AlertDialog title id; the null-safe chain lets a poll run before any
     * alert exists.
     */
    private fun title(d: Dialog?) = d?.findViewById<TextView>(R.id.alertTitle)?.text?.toString()

    private fun openChallenge(home: HomeActivity, i: Int): ExploreDetailsFragment {
        row(challenges(home), i).findViewById<View>(R.id.ivFeedImage).performClick()
        return shown(home)
    }

    /**
     * Every post belongs to challenge 1, the id the free-entry test expects the camera to receive.
     */
    private fun challengePost(id: Int, userId: Int) = Store.Post().apply {
        this.id = id; this.userId = userId; challengeId = 1; typeId = 1; date = "2026-01-01T10:00:00"
    }

    /** The seeded sponsor, signed in through the app's own API client and stored as the app stores a login. */
    private fun sponsorSignedIn() {
        // Uses sign-in rather than sign-up because the account already exists in the store;
        // storing it replaces any earlier login, such as the bidder's in the hiring test.
        val login = RestClient.getClient().apiSignIn("acmestudio", "sponsor-pass-1", "device-acme", "6", APP_ID, VERSION_ID, API_KEY, "127.0.0.1", "")
            .execute().body()!!.apiResponseObject
        UserPreferences(RuntimeEnvironment.getApplication()).userLogin(login)
    }

    /** A member of [type], as the server gives that membership at sign-up. */
    private fun member(name: String, type: Int): LoginResponse {
        // This must be set before `signedIn`, since sign-up reads it; 3 gives a member who can
        // bid, while 1 is the free type, as the no-applies test notes.
        server.store.data.addProperty("defaultMembershipTypeID", type)
        return signedIn(name)
    }

    private fun proposalDialog(home: HomeActivity): View = shown<ProposalDialog>(home).view!!

    /**
     * Each call submits; the validation answers are toasts, which tests read through ShadowToast
     * right after.
     */
    private fun fill(dialog: View, price: String, days: String, text: String) {
        dialog.findViewById<EditText>(R.id.edPrice).setText(price)
        dialog.findViewById<EditText>(R.id.edDays).setText(days)
        dialog.findViewById<EditText>(R.id.edProposal).setText(text)
        dialog.findViewById<View>(R.id.btnSubmit).performClick()
    }

    // challenges

    @Test
    fun aChallengeOpensItsPageWithDaysLeftAndPagedPosts() {
        val me = signedIn("ann")
        // Seeds 25 posts so the first page shows 20 and scrolling to the end fetches the remaining
        // 5.
        for (i in 1..25) server.store.posts[i] = challengePost(i, me.userID)
        val fragment = openChallenge(openTab(), 0)
        val page = fragment.view!!
        // The details load asynchronously, so the title is awaited before the other fields are
        // read.
        waitUntil("the challenge's details") { page.findViewById<TextView>(R.id.tvTitleBottom).text == "Dance Off" }
        assertEquals("500 Crystals", page.findViewById<TextView>(R.id.tvRewards).text.toString())
        // Only the format is checked, because the number depends on today's date against the end
        // date.
        assertTrue(page.findViewById<TextView>(R.id.tvDaysLeft).text.matches(Regex("\\d+ days left")))
        val grid = list(fragment, 20)
        // A large scroll reaches the end of the grid, which triggers the request for the next
        // page.
        grid.scrollBy(0, 100000)
        waitUntil("the second page") { grid.adapter!!.itemCount == 25 }
    }

    @Test
    fun aFreeMembersEntryWatchesTheAdThenOpensTheCameraWithTheChallenge() {
        signedIn("ann")
        val home = openTab()
        val page = openChallenge(home, 0).view!!
        waitUntil("Enter") { page.findViewById<View>(R.id.btnChallenge).isShown }
        page.findViewById<View>(R.id.btnChallenge).performClick()
        shown<EnterChallengeDialogFragment>(home).view!!.findViewById<View>(R.id.tvPaidEntry).performClick()
        waitUntil("paid entry's answer") { snack(home) == "Coming Soon" }
        // Paid entry only shows "Coming Soon"; this confirms it started nothing, before free entry
        // is tried on the same page.
        assertNull(shadowOf(home).nextStartedActivity)

        page.findViewById<View>(R.id.btnChallenge).performClick()
        shown<EnterChallengeDialogFragment>(home).view!!.findViewById<View>(R.id.tvFreeEntry).performClick()
        // `peek` leaves the started intent in place so the next line can consume and inspect it.
        waitUntil("the camera") { shadowOf(home).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        assertEquals(1, camera.getIntExtra("challengeId", 0))
    }

    @Test
    fun aChallengePastItsEndHidesEnterAndDaysLeft() {
        signedIn("ann")
        // An end date in the past makes the page hide both Enter and the days-left text.
        server.store.challenges[0].asJsonObject.addProperty("ChallengeEndDate", "2020-06-30T23:59:59")
        val page = openChallenge(openTab(), 0).view!!
        waitUntil("the challenge's details") { page.findViewById<TextView>(R.id.tvTitleBottom).text == "Dance Off" }
        assertEquals(View.GONE, page.findViewById<View>(R.id.btnChallenge).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvDaysLeft).visibility)
    }

    @Test
    fun theContestPopUpStopsOnceAnsweredTwice() {
        signedIn("ann")
        val home = openTab()
        // Each pass answers the pop-up, and the count goes 1 then 2; leaving for `ivHome` and
        // tapping `ivWallet` reopens the tab so the pop-up can decide again.
        for (n in 1..2) {
            val popup = latestAlert()!!
            assertTrue(popup.isShowing)
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil("the pop-up answered") { !popup.isShowing }
            assertEquals(n, UserPreferences(home).contestPopupCount)
            home.findViewById<View>(R.id.ivHome).performClick()
            home.findViewById<View>(R.id.ivWallet).performClick()
            waitUntil("the tab again") { pager(home)!!.isResumed }
        }
        // After the second answer, the third opening shows no alert at all.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().none { it.isShowing })
    }

    // jobs

    @Test
    fun jobsPageAndAFreeMembersApplyOffersTheInfluencerProgramme() {
        signedIn("ann")
        // The store starts with jobs 1 and 2, so adding ids 3..25 gives 25 jobs: 20 on the first
        // page and 5 on the second; challenges are grown the same way with copies of the first
        // one.
        for (i in 3..25) server.store.jobs[i] = Store.Job().apply { id = i; sponsorId = 1; title = "Job $i"; description = "d"; location = "Remote"; thumbnail = ""; budget = i }
        for (i in 3..25) server.store.challenges.add(server.store.challenges[0].asJsonObject.deepCopy().apply { addProperty("ChallengeID", i) })
        val home = openTab()
        val grid = challenges(home, 20)
        grid.scrollBy(0, 100000)
        waitUntil("the challenges' second page") { grid.adapter!!.itemCount == 25 }
        val rv = jobs(home, 20)
        // Row 0 is seeded job 1, whose budget is shown with a dollar sign.
        assertEquals("Unboxing video", row(rv, 0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("$150", row(rv, 0).findViewById<TextView>(R.id.tvPrice).text.toString())
        rv.scrollBy(0, 100000)
        waitUntil("the second page") { rv.adapter!!.itemCount == 25 }
        // Each tab, shown again, reloads from its first page.
        val tabs = pager(home)!!.view!!.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(0)!!.select()
        // Waits until the count leaves 25, then checks it dropped back to one page of 20 rather
        // than somewhere in between.
        waitUntil("the challenges reloaded") { grid.adapter!!.itemCount != 25 }
        assertEquals(20, grid.adapter!!.itemCount)
        tabs.getTabAt(1)!!.select()
        waitUntil("the jobs reloaded") { rv.adapter!!.itemCount != 25 }
        assertEquals(20, rv.adapter!!.itemCount)

        // After the reload the list may sit lower down, so it returns to the top until row 0 is
        // laid out.
        rv.scrollToPosition(0)
        waitUntil("the first row") { rv.findViewHolderForAdapterPosition(0) != null }
        val apply = row(rv, 0).findViewById<TextView>(R.id.btnBid)
        assertEquals("Apply", apply.text.toString())
        apply.performClick()
        // A free member's Apply opens the "Apply Today" alert instead of the proposal dialog, and
        // no bid reaches the server.
        assertEquals("Apply Today", title(latestAlert()))
        assertTrue(server.store.bids.isEmpty())
    }

    @Test
    fun aJobIsFavouritedAndUnfavourited() {
        val me = signedIn("ann")
        // Row 0 is job 1, the job whose `favoritedBy` is checked.
        val like = row(jobs(openTab()), 0).findViewById<View>(R.id.ivLike)
        like.performClick()
        waitUntil("favourited") { server.store.jobs[1]!!.favoritedBy.contains(me.userID) }
        assertTrue(like.isSelected)
        // The second tap waits for the first request's answer so the two toggles reach the server
        // in order.
        waitUntil("the like answered") { like.isEnabled }
        like.performClick()
        waitUntil("unfavourited") { server.store.jobs[1]!!.favoritedBy.isEmpty() }
        assertFalse(like.isSelected)
    }

    @Test
    fun aMemberWithAppliesBidsOnceTheDialogsChecksPass() {
        val me = member("cat", 3)
        val home = openTab()
        val rv = jobs(home)
        row(rv, 0).findViewById<View>(R.id.btnBid).performClick()
        val dialog = proposalDialog(home)
        // Each `fill` submits: no days fails first, then a short text, then a valid bid.
        fill(dialog, "120", "", proposal)
        assertEquals("Please enter the number of days", ShadowToast.getTextOfLatestToast())
        fill(dialog, "120", "7", "Too short")
        assertEquals("The proposal needs at least 100 characters", ShadowToast.getTextOfLatestToast())
        fill(dialog, "120", "7", proposal)
        waitUntil("the bid") { server.store.bids.isNotEmpty() }
        val bid = server.store.bids.values.single()
        assertEquals(listOf(me.userID, 1, 120, 7, proposal), listOf(bid.userId, bid.jobId, bid.amount, bid.days, bid.proposal))
        waitUntil("the answer") { snack(home) == "Your proposal has been sent" }
        // Lets delayed posts run so row 0 is rebound with the bid's state before its button text
        // is read.
        advance(1000)
        assertEquals("Edit", row(rv, 0).findViewById<TextView>(R.id.btnBid).text.toString())
        row(rv, 0).findViewById<View>(R.id.btnBid).performClick()
        // The entered 120 comes back with a dollar prefix, the same way the prefilled bid below
        // shows 280.
        waitUntil("the bid filled in") { proposalDialog(home).findViewById<EditText>(R.id.edPrice).text.toString() == "$120" }
    }

    @Test
    fun myProposalsOpenABidPrefilled() {
        val me = member("cat", 3)
        // The bid is for job 2 and belongs to this member, so "My proposals" lists exactly one
        // row.
        server.store.bids[1] = Store.Bid().apply { id = 1; jobId = 2; userId = me.userID; amount = 280; days = 9; proposal = this@ChallengesJobsTest.proposal }
        val home = openTab()
        jobs(home)
        sponsored(home).view!!.findViewById<View>(R.id.ivProposals).performClick()
        val rv = list(shown<BiddedFragment>(home), 1)
        val edit = row(rv, 0).findViewById<TextView>(R.id.btnBid)
        assertEquals("Edit", edit.text.toString())
        edit.performClick()
        val dialog = proposalDialog(home)
        assertEquals("$280", dialog.findViewById<EditText>(R.id.edPrice).text.toString())
        assertEquals("9", dialog.findViewById<EditText>(R.id.edDays).text.toString())
        assertEquals(proposal, dialog.findViewById<EditText>(R.id.edProposal).text.toString())
    }

    @Test
    fun aBidWithNoAppliesLeftIsToldSo() {
        val me = member("cat", 3)
        val home = openTab()
        val rv = jobs(home)
        // The stored login still says type 3, so the proposal dialog opens; only the server sees
        // the free type and refuses the bid.
        server.store.users[me.userID]!!.membershipTypeID = 1 // the server has since made the member free
        row(rv, 0).findViewById<View>(R.id.btnBid).performClick()
        fill(proposalDialog(home), "120", "7", proposal)
        waitUntil("the server's answer") { title(latestAlert()) == "No Applies Remaining" }
        assertTrue(server.store.bids.isEmpty())
        // A refused bid also closes the proposal dialog.
        assertTrue(home.supportFragmentManager.fragments.none { it is ProposalDialog && it.isResumed })
    }

    @Test
    fun aBusinessMemberOpensAJobsBidsAndHiresOne() {
        val bidder = signedIn("dan")
        // 21 bids on job 1 make one full page of 20 plus a second page of 1; amounts are 139 + id,
        // so bid 1 is 140.
        for (id in 1..21) server.store.bids[id] = Store.Bid().apply { this.id = id; jobId = 1; userId = bidder.userID; amount = 139 + id; days = 5; proposal = "Ready this week." }
        sponsorSignedIn()
        val home = openTab()
        assertEquals("My Jobs", pager(home)!!.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.text)
        val view = row(jobs(home), 0).findViewById<TextView>(R.id.btnBid)
        // A sponsor's view hides "My proposals", labels tab 1 "My Jobs" and shows "View" instead
        // of "Apply".
        assertEquals(View.GONE, sponsored(home).view!!.findViewById<View>(R.id.ivProposals).visibility)
        assertEquals("View", view.text.toString())
        view.performClick()
        val rv = list(shown<BidsListFragment>(home), 20)
        rv.scrollBy(0, 100000)
        waitUntil("the second page after the first") { rv.adapter!!.itemCount == 21 }
        rv.scrollToPosition(0)
        // After scrolling back to the top, advancing the clock lets row 0 be laid out again before
        // it is read.
        advance(500)
        assertEquals("$140", row(rv, 0).findViewById<TextView>(R.id.tvPrice).text.toString())
        row(rv, 0).findViewById<View>(R.id.btnSelect).performClick()
        // Selecting a bid asks for confirmation, and the positive button sends the hire for bid 1.
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("hired") { server.store.bids[1]!!.hired }
        waitUntil("the row") { row(rv, 0).findViewById<TextView>(R.id.btnSelect).text == "Hired" }
    }
}
