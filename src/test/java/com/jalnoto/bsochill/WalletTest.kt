/*
 * Robolectric tests that start the app at the splash screen, follow it to the home screen, open
 * the profile tab and drive the wallet, withdrawal, rewards, invites and premium screens by
 * clicking their views. Each test seeds or inspects server.store (users, redeems, purchases,
 * paidReceipts) to set up its case and check the outcome. Screens are found through shown(), which
 * reads the home field, so every test assigns home before its first lookup. Some fields a test
 * sets on the server are only seen after the app loads that screen.
 */
package com.jalnoto.bsochill

import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.android.billingclient.api.payNextBillingFlow
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.SplashActivity
import com.jalnoto.bsochill.views.dialogFragments.CommonMessageDialog
import com.jalnoto.bsochill.views.fragments.InfoFragment
import com.jalnoto.bsochill.views.fragments.InvitedUserFragment
import com.jalnoto.bsochill.views.fragments.PaymentPayPalFragment
import com.jalnoto.bsochill.views.fragments.PremiumFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.fragments.RewardsFragment
import com.jalnoto.bsochill.views.fragments.SelectRewardFragment
import com.jalnoto.bsochill.views.fragments.WalletPagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Wallet, rewards, invites and premium, from the profile tab. */
class WalletTest : AppTest() {

    /**
     * Set by each test, or by wallet(), right after the activity launches; shown() throws if it
     * runs before this is assigned.
     */
    private lateinit var home: HomeActivity

    /**
     * Depth-first flattening with each parent listed before its children, so fragments nested in
     * child fragment managers are also searched, not just the activity's top level.
     */
    private fun allFragments(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + allFragments(it.childFragmentManager.fragments) }

    /**
     * Polls until a resumed fragment of type T with a view exists, taking the last match in
     * traversal order. The loop ends only once found is set, which makes the !! on return hold.
     */
    private inline fun <reified T : Fragment> shown(): T {
        var found: T? = null
        waitUntil(T::class.java.simpleName) {
            found = allFragments(home.supportFragmentManager.fragments).filterIsInstance<T>().lastOrNull { it.isResumed && it.view != null }
            found != null
        }
        return found!!
    }

    /**
     * view!! throws for a fragment without a view, so use these only on fragments returned by
     * shown().
     */
    private fun Fragment.click(id: Int) = view!!.findViewById<View>(id).performClick()
    private fun Fragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()

    /** Home, then the profile tab's rewards icon: the wallet with its crystals loaded. */
    private fun wallet(crystals: Int = 0, gold: Int = 0): WalletPagerFragment {
        // Signs in a user, then sets crystals and totalCrystals to the same value, along with
        // gold, before launch so the wallet loads these numbers.
        val me = signedIn("walt")
        server.store.users[me.userID]!!.apply { this.crystals = crystals; totalCrystals = crystals; this.gold = gold }
        home = follow(launch(SplashActivity::class.java), HomeActivity::class.java)
        home.findViewById<View>(R.id.ivProfile).performClick()
        shown<ProfileFragment>().click(R.id.ivRewards)
        val wallet = shown<WalletPagerFragment>()
        // The trailing space stops a prefix match: with 100 crystals, "1000 …" does not pass.
        waitUntil("the crystals") { wallet.text(R.id.tvCrystalTitle).startsWith("$crystals ") }
        return wallet
    }

    @Test
    fun theWalletShowsCrystalsGoldAndBalanceInTheMembersCurrencyAndItsInfoPages() {
        val wallet = wallet(crystals = 1500, gold = 20)
        assertEquals("20 Crystals", wallet.text(R.id.tvGoldPoints))
        // Only checks for a dollar sign followed by at least one more character; the amount itself
        // is not pinned.
        assertTrue(wallet.text(R.id.tvBalanceValue).startsWith("$") && wallet.text(R.id.tvBalanceValue).length > 1)
        wallet.view!!.findViewById<View>(R.id.lytGold).performClick()
        shown<InfoFragment>()
    }

    @Test
    fun withdrawingRedeemsOnlyWithTheTermsAndEnoughCrystals() {
        // 100 crystals is expected to be refused even with the terms checked: the common dialog
        // appears and no redeem is stored.
        wallet(crystals = 100).click(R.id.cvPayPal)
        var paypal = shown<PaymentPayPalFragment>()
        paypal.view!!.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        paypal.click(R.id.btnApply)
        waitUntil("the refusal") { home.supportFragmentManager.findFragmentByTag("Common Dialog") is CommonMessageDialog }
        assertTrue(server.store.redeems.isEmpty())

        // Raises the last stored user's crystals on the server only; the open screens still show
        // the old 100 until the wallet is opened again.
        server.store.users.values.last().crystals = 5000
        // Two pops go back to the profile, so the wallet is reopened and the test waits for it to
        // show 5000.
        home.supportFragmentManager.popBackStackImmediate()
        home.supportFragmentManager.popBackStackImmediate()
        shown<ProfileFragment>().click(R.id.ivRewards)
        val wallet = shown<WalletPagerFragment>()
        waitUntil("the crystals") { wallet.text(R.id.tvCrystalTitle).startsWith("5000 ") }
        wallet.click(R.id.cvPayPal)
        paypal = shown()
        paypal.view!!.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        paypal.click(R.id.btnApply)
        waitUntil("the redeem") { server.store.redeems.size == 1 }
        // The redeem carries the whole balance, 5000 crystals.
        assertEquals(5000, server.store.redeems[0].crystals)
    }

    @Test
    fun rewardsAreGroupedByValueAndConfirmedOnlyWithEnoughCrystals() {
        wallet(crystals = 3000).click(R.id.cvRewards)
        val sections = shown<RewardsFragment>().view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The second section's holder existing means at least two value groups are laid out.
        waitUntil("the rewards") { sections.findViewHolderForAdapterPosition(1) != null }
        assertTrue(texts(sections).containsAll(listOf("Item From $0 - $50", "Item From $50 - $150")))
        // Clicks the first reward in the inner list of the given section.
        fun pick(section: Int) = sections.findViewHolderForAdapterPosition(section)!!.itemView
            .findViewById<RecyclerView>(R.id.rvRewards).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        fun confirm() = shown<SelectRewardFragment>().run {
            view!!.findViewById<CheckBox>(R.id.checkTerms).isChecked = true
            click(R.id.btnConfirm)
        }

        pick(0) // the $25 gift card, 2500 crystals
        confirm()
        // 3000 covers the 2500 cost, so the confirmation text shows up in the window.
        assertTrue(texts(home.window.decorView).contains("Redeem Award"))
        home.supportFragmentManager.popBackStackImmediate()
        pick(1) // the headphones, 12000 crystals
        confirm()
        waitUntil("the refusal") { home.supportFragmentManager.findFragmentByTag("Common Dialog") is CommonMessageDialog }
    }

    @Test
    fun invitesShowTheEarningsTheCashoutProgressAndTheInvitedUsers() {
        val me = signedIn("walt")
        // Signs nora up through the API, passing "walt" as one of the arguments, and runs the call
        // synchronously before the app starts.
        RestClient.getClient().apiSignUp("nora", "nora-pass-1", "nora@mail.example", null, null, 2, "walt", "true", "6",
            APP_ID, VERSION_ID, API_KEY, "").execute()
        // Stores walt as the login again, so the app opens as walt.
        UserPreferences(RuntimeEnvironment.getApplication()).userLogin(me)
        home = follow(launch(SplashActivity::class.java), HomeActivity::class.java)
        home.findViewById<View>(R.id.ivProfile).performClick()
        shown<ProfileFragment>().click(R.id.ivRewards)
        shown<WalletPagerFragment>().click(R.id.lytInviteEarnings)
        val invites = shown<InvitedUserFragment>()
        waitUntil("the invited users") { invites.text(R.id.tvJoinedFriends).startsWith("1 ") }
        val bar = invites.view!!.findViewById<ProgressBar>(R.id.pbEarnings)
        // One invited user is expected to leave the earnings bar short of its maximum.
        assertTrue(bar.progress < bar.max)
        assertTrue(texts(invites.view!!).contains("nora"))
        invites.click(R.id.ivTbSend)
        // The share is expected as a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        val share = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT).action)
    }

    @Test
    fun premiumStaysUnpaidThroughBillingUnlessTheStoreAnswersPaid() {
        val me = signedIn("walt")
        home = follow(launch(SplashActivity::class.java), HomeActivity::class.java)
        home.findViewById<View>(R.id.ivProfile).performClick()
        shown<ProfileFragment>().click(R.id.btnPremium)
        shown<PremiumFragment>().click(R.id.btnPremium)
        // Without a queued paid result, billing yields no purchase after 500 ms and walt stays at
        // membership type 1.
        advance(500)
        assertTrue(server.store.purchases.isEmpty())
        assertEquals(1, server.store.users[me.userID]!!.membershipTypeID)

        // Both the receipt the server accepts and the next billing result must be queued before
        // the click.
        server.store.paidReceipts.add("{\"orderId\":\"GPA.1\"}")
        payNextBillingFlow("token-1", "{\"orderId\":\"GPA.1\"}")
        shown<PremiumFragment>().click(R.id.btnPremium)
        waitUntil("the purchase") { server.store.purchases.size == 1 }
        // Waits for the local device data to reach membership type 2, then checks the server's
        // copy.
        waitUntil("premium") { UserPreferences(RuntimeEnvironment.getApplication()).deviceData!!.membershipTypeID == 2 }
        assertEquals(2, server.store.users[me.userID]!!.membershipTypeID)
    }
}
