/*
 * Checks the student's payments listing. One canned reply with due, upcoming and paid instalments
 * is filtered by the kind passed to createIntent. Tapping a due row opens a bottom sheet, and its
 * pay action starts PayFeeActivity for a result with that instalment. Setup marks user 42 as a
 * student.
 */
package co.valmera.app.ui.fees

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity
import co.valmera.app.ui.student.payfee.PayFeeActivity
import co.valmera.app.waitFor
import com.google.android.material.bottomsheet.BottomSheetDialog
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import utils.AppConstants

/** A student's fee transactions: the list of the chosen kind (due / upcoming / paid), and paying a due. */
@RunWith(RobolectricTestRunner::class)
class FeeTransactionsTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.STUDENT.value)
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * One due instalment (id 7), two upcoming ones (ids 8 and 9) and no paid ones.
     */
    private val instalments = """{"data":{"responseData":{"data":{
        "dueInstalments":[{"id":7,"instalmentAmount":1000,"dueDate":"2026-12-10T00:00:00.000Z","isPaid":0,"isActive":1,"name":"Term fee"}],
        "upcomingInstalments":[{"id":8,"instalmentAmount":1000,"dueDate":"2027-01-10T00:00:00.000Z","isPaid":0,"isActive":1,"name":"Term fee"},
                               {"id":9,"instalmentAmount":500,"dueDate":"2027-02-10T00:00:00.000Z","isPaid":0,"isActive":1,"name":"Term fee"}],
        "paidInstalments":[]}}}}"""

    /**
     * The kind string decides which group of the reply is listed. The other arguments stay fixed
     * in these tests.
     */
    private fun open(kind: String) = Robolectric.buildActivity(PaymentsListingActivity::class.java,
        PaymentsListingActivity.createIntent(app, 1, "Fees", kind, null, null)).setup().get()

    @Test
    fun listsTheChosenKindAndPaysADue() {
        backend.answer("GET", "/api/v1/orgs/1/fees/instalments", 200, instalments)
        // Upcoming holds two entries in the reply, so the list shows two rows.
        val upcoming = open("upcoming")
        val upcomingList = upcoming.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor(backend) { upcomingList.adapter!!.itemCount == 2 }

        val due = open("due")
        val list = due.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor(backend) { list.adapter!!.itemCount == 1 }
        // Laid out by hand so that the due row's holder exists and can be clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.tv_pay_fees)!!.performClick()
        // The pay action starts PayFeeActivity for a result, with the chosen transactions in
        // PARAM_TRANSACTIONS.
        val pay = shadowOf(due).nextStartedActivityForResult
        assertEquals(PayFeeActivity::class.java.name, pay.intent.component!!.className)
        val paid = pay.intent.getParcelableArrayListExtra<FeeTransaction>("PARAM_TRANSACTIONS")!!
        // Only the due instalment, id 7, is passed on.
        assertEquals(listOf(7), paid.map { it.id })
    }
}
