/*
 * Exercises the coin screens. CreditManagementActivity loads the user's credit history page by
 * page from a local Backend and shows the total. Its help button either opens
 * SmsRechargeBottomSheet to redeem coins for SMS or, when the org turns SMS sending off, opens the
 * support chat. CreditInfoActivity lists the ways to earn coins from the server's reply. A success
 * dialog after redeeming is expected only when the server answers the redeem call with 200.
 */
package co.valmera.app.ui.common.creditmanagement

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity
import co.valmera.app.waitFor
import com.freshchat.consumer.sdk.Freshchat
import dialogs.InfoDialog
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/** Coins: the history and balance the server gives, redeeming coins for SMS (done only when the server does it), the ways to earn coins; support chat. */
@RunWith(RobolectricTestRunner::class)
class CreditManagementActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // User id 42 is what puts users/42 into the credit and redeem paths answered in the tests.
        app.preferenceStore.saveUserId(42)
        // sendSmsEnabled 1 goes with help opening the recharge sheet. The last test sets it to 0
        // and expects the support chat instead.
        app.preferenceStore.setOrgDetailsJson("""{"isSmsCostEnabled":0,"sendSmsEnabled":1,"isInternational":0}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    @Test
    fun showsTheServersCoinsAndRedeemsThemForSms() {
        // With smsCoinsRatio 1/10 and coinsPerStep 100, one step of 100 coins is worth 10 SMS,
        // which the sheet is later expected to show.
        backend.answer("GET", "/api/v1/orgs/1/users/42/credits", 200, """{"data":{"totalCredits":"1250",
            "smsCoinsRatio":"1/10","coinsPerStep":100,"creditsHistory":[
            {"action":"Referral","amount":1000,"createdAt":"2026-12-01","type":"credit"},
            {"action":"Fee collected","amount":250,"createdAt":"2026-12-02","type":"credit"}]}}""")
        backend.answer("POST", "/api/v1/orgs/1/users/42/credits/redeem", 200, """{"data":{"smsCredited":10}}""")
        // Only create() runs here, so the first page request can go out before the empty page is
        // registered below.
        val controller = Robolectric.buildActivity(CreditManagementActivity::class.java,
            Intent(app, CreditManagementActivity::class.java)).create()
        // Polls up to 400 times, 25 ms apart (about 10 s), until the page-1 request has been made.
        // Only then is the empty reply for the following page set.
        repeat(400) { if (backend.requests().isEmpty()) Thread.sleep(25) }
        // the next page is empty: paging stops there
        backend.answer("GET", "/api/v1/orgs/1/users/42/credits", 200, """{"data":{"totalCredits":"1250","smsCoinsRatio":"1/10","coinsPerStep":100,"creditsHistory":[]}}""")
        val activity = controller.start().resume().visible().get()
        val total = activity.findViewById<TextView>(R.id.total_coins_text)!!
        // The total 1250 is expected with a thousands separator, as 1,250.
        waitFor { total.text.toString() == "1,250" }
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The list binds rows only once it is measured and laid out. The second page request is
        // awaited after that.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        waitFor { backend.requests().size >= 2 }
        // Exactly two pages are requested, because the empty page 2 ends paging. The two rows
        // therefore both come from page 1.
        assertEquals(listOf("1", "2"), backend.requests().map { it.query("page") })
        assertEquals(2, list.adapter!!.itemCount)

        val help = activity.findViewById<View>(R.id.help_button)!!
        assertEquals(View.VISIBLE, help.visibility)
        // Idling the main looper after the click lets the bottom sheet fragment be added, so it
        // can then be found by its tag.
        help.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("SmsRechargeBottomSheet") as SmsRechargeBottomSheet
        assertEquals("10 SMS", sheet.requireView().findViewById<TextView>(R.id.sms_count_text)!!.text.toString())
        // A maximum of 1,200 matches the total of 1250 rounded down to a whole number of 100-coin
        // steps.
        assertEquals("1,200", sheet.requireView().findViewById<TextView>(R.id.max_value_text)!!.text.toString())
        sheet.requireView().findViewById<View>(R.id.confirm_button)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog() is InfoDialog }
        // Confirming without changing the amount redeems one step, so the body sends 100 coins.
        assertEquals("""{"coins":100}""", backend.requests().first { it.method() == "POST" }.body())
    }

    @Test
    fun aRedeemTheServerRefusesIsNotShownAsDone() {
        backend.answer("GET", "/api/v1/orgs/1/users/42/credits", 200, """{"data":{"totalCredits":"1250",
            "smsCoinsRatio":"1/10","coinsPerStep":100,"creditsHistory":[{"action":"Referral","amount":1250,"createdAt":"2026-12-01","type":"credit"}]}}""")
        // The server refuses the redeem with 400 and a message.
        backend.answer("POST", "/api/v1/orgs/1/users/42/credits/redeem", 400, """{"message":"Not enough coins"}""")
        val activity = Robolectric.buildActivity(CreditManagementActivity::class.java,
            Intent(app, CreditManagementActivity::class.java)).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.total_coins_text)!!.text.toString() == "1,250" }
        activity.findViewById<View>(R.id.help_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("SmsRechargeBottomSheet") as SmsRechargeBottomSheet
        sheet.requireView().findViewById<View>(R.id.confirm_button)!!.performClick()
        waitFor { backend.requests().any { it.method() == "POST" } }
        // A refusal gives no signal to wait on, so the main looper is drained 20 times over about
        // half a second before checking that no InfoDialog appeared.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        assertFalse(ShadowDialog.getLatestDialog() is InfoDialog)
    }

    @Test
    fun earnCoinsListsTheServersWays() {
        // One earning way in values is expected to become exactly one row, with the terms shown as
        // given.
        backend.answer("GET", "/api/v1/orgs/1/credits/info", 200, """{"data":{"terms":"Coins expire in a year",
            "values":[{"amount":500,"text":"Refer a tutor"}]}}""")
        val activity = Robolectric.buildActivity(CreditInfoActivity::class.java,
            Intent(app, CreditInfoActivity::class.java)).setup().get()
        val terms = activity.findViewById<TextView>(R.id.terms_text)!!
        waitFor { terms.text.isNotEmpty() }
        assertEquals("Coins expire in a year", terms.text.toString())
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter!!.itemCount)
    }

    @Test
    fun helpOpensTheSupportChatWhereCoinsCantBeRedeemed() {
        // Overrides the setup's org details so that SMS sending is off for this test.
        app.preferenceStore.setOrgDetailsJson("""{"isSmsCostEnabled":0,"sendSmsEnabled":0,"isInternational":0}""")
        backend.answer("GET", "/api/v1/orgs/1/users/42/credits", 200, """{"data":{"totalCredits":"10","creditsHistory":[]}}""")
        val activity = Robolectric.buildActivity(CreditManagementActivity::class.java,
            Intent(app, CreditManagementActivity::class.java)).setup().get()
        // Cleared so that the check below sees only the options shown by this click.
        Freshchat.lastShownOptions = null
        activity.findViewById<View>(R.id.help_button)!!.performClick()
        // The chat opens with the single tag support.
        assertEquals(listOf("support"), Freshchat.lastShownOptions!!.tags)
    }
}
