/*
 * Drives PaymentsActivity under Robolectric against a local Backend that returns canned answers,
 * and checks which fee requests it sends and where its rows and menu lead. Before each test,
 * start() points AppConfig at the backend and saves user 42 as a tutor; stop() shuts the backend
 * down afterwards. Each test sets the plan type with plan() before open() builds the activity from
 * the fee-management deeplink intent. feesRequest() reads the latest recorded call to the
 * transactions path, so assertions see the query of the most recent load.
 */
package co.valmera.app.ui.tutor.feemanagement

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.payments.feerecord.FeeRecord
import co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import co.valmera.app.waitFor
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants
import utils.DeeplinkNavigator

/** The fee dashboard: a tutor's unpaid fees, and a caretaker working for a premium tutor. */
@RunWith(RobolectricTestRunner::class)
class PaymentsActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        // The base URL is set before any activity is built so that the requests the tests assert
        // on reach this backend.
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Writes straight into the "valmera_pref" file with commit(), which writes synchronously, so
     * the activity built afterwards reads the plan; tests call it before open().
     */
    private fun plan(type: String) =
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit().putString("PREF_KEY_PLAN_TYPE", type).commit()

    /** Opened as a "fee paid online" push opens it: the SCREEN_FEE_MANAGEMENT deeplink. */
    private fun open(): PaymentsActivity {
        // The !! fails the test at once if the navigator returns no intent for this screen.
        val intent = DeeplinkNavigator.getDeeplinkIntent(app, DeeplinkModel().apply { screen = "SCREEN_FEE_MANAGEMENT" })!!
        return Robolectric.buildActivity(PaymentsActivity::class.java, intent).setup().get()
    }

    /**
     * lastOrNull gives null until a transactions request is recorded, which the caretaker test
     * polls on.
     */
    private fun feesRequest() = backend.requests().lastOrNull { it.path() == "/api/v1/orgs/1/fees/transactions" }

    @Test
    fun aTutorsUnpaidFeesLoadAndARowOpensItsRecord() {
        plan("premium")
        // One unpaid instalment whose userFeeId is 31; the clicked row must carry 31 as the
        // FeeRecord id, not the transaction id 7.
        backend.answer("GET", "/api/v1/orgs/1/fees/transactions", 200, """{"data":[{"id":7,"userFeeId":31,"instalmentAmount":1000,
            "dueDate":"2026-12-10T00:00:00.000Z","isPaid":0,"isActive":1,"name":"Term fee","instalmentNumber":1}]}""")
        val activity = open()
        waitFor(backend) { activity.unpaidFragment?.isAdded == true && activity.unpaidFragment.adapter.itemCount == 1 }
        assertEquals("unpaid", feesRequest()!!.query("status"))
        // A tutor's request carries no tutorId, while the caretaker's carries "6".
        assertNull(feesRequest()!!.query("tutorId"))
        assertEquals(3, activity.pagerAdapter.count)

        val list = activity.unpaidFragment.binding.rvFees
        // An unattached RecyclerView has no view holders until measured and laid out; 1000x2000
        // leaves room for position 0.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PaymentsInstallmentsActivity::class.java.name, next.component!!.className)
        assertEquals(31, next.getParcelableExtra<FeeRecord>("param_fee_record")!!.id)
    }

    @Test
    fun aCaretakerWorksForTheirPremiumTutorOnly() {
        plan("caretaker")
        // Only tutor 6 has premiumStatus 1, so only 6 is expected in the adapter and as the
        // tutorId query.
        backend.answer("GET", "/api/v1/caretakers/tutors", 200, """{"data":{"tutors":[
            {"tutorId":5,"name":"Ravi","premiumStatus":0},{"tutorId":6,"name":"Meera","premiumStatus":1}]}}""")
        backend.answer("GET", "/api/v1/orgs/1/fees/transactions", 200, """{"data":[]}""")
        val activity = open()
        waitFor(backend) { feesRequest() != null }
        assertEquals("6", feesRequest()!!.query("tutorId"))
        assertEquals(listOf(6), activity.tutorAdapter.tutorList.map { it.tutorId })
        // The caretaker's pager has a title at index 3, a fourth page, while the tutor's pager
        // counts three.
        assertEquals(activity.getString(R.string.view_pager_batch_details_students), activity.pagerAdapter.getPageTitle(3))

        shadowOf(activity).clickMenuItem(R.id.item_add)
        assertEquals(FeeRecordActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }
}
