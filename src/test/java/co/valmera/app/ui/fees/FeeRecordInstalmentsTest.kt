/*
 * Exercises the instalments screen for one fee record. The screen fetches the record from the
 * Backend, lets each instalment be edited through the add/edit activity, and sends a PUT only when
 * the instalments sum to the record's discounted amount. Edits are replayed by hand: the row's
 * edit button starts the editor for a result, the test builds that editor from the captured intent
 * and saves, and then it feeds the editor's result back to the list activity. Setup stores user 42
 * and an 18% tax rate before any activity is built. A last test covers both buttons of the bank
 * details dialog.
 */
package co.valmera.app.ui.fees

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import bankdetails.BankDetails
import co.valmera.app.data.model.payments.feerecord.FeeRecord
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit.AddEditInstallmentActivity
import co.valmera.app.waitFor
import com.google.gson.Gson
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/**
 * A student's instalments: edited through the add/edit screen, saved only when they add up to the fee;
 * the missing bank details prompt.
 */
@RunWith(RobolectricTestRunner::class)
class FeeRecordInstalmentsTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setTaxRate(18f)
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Edits one instalment the way a user would. When it returns, the list activity has already
     * received the editor's result, so the caller can press save straight away.
     */
    private fun editInstalment(activity: PaymentsInstallmentsActivity, position: Int, amount: String) {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Measuring and laying out the list by hand binds its rows, because
        // findViewHolderForAdapterPosition only finds holders that have been laid out. A height of
        // 3000 leaves room for both rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.tv_instalment_edit)!!.performClick()
        // The edit button starts the editor for a result. This takes that request from the shadow,
        // so its intent can build the editor and later route the result back.
        val edit = shadowOf(activity).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(AddEditInstallmentActivity::class.java, edit.intent).setup().get()
        editor.findViewById<EditText>(R.id.et_amount)!!.setText(amount)
        editor.findViewById<View>(R.id.btn_save)!!.performClick()
        // Passes back the result code and data the editor set when saving, under the original
        // request intent, so the list activity can match the result to its request.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
    }

    @Test
    fun savesInstalmentsOnlyWhenTheyAddUpToTheFee() {
        // Record 9 has a discounted amount of 2000, split into two instalments of 1000 that add up
        // correctly before any edit.
        backend.answer("GET", "/api/v1/orgs/1/fee-records/9", 200, """{"data":{"id":9,"name":"Term fee","taxType":0,
            "discount":0,"discountedAmount":2000,"dateOfJoining":"2026-12-01T00:00:00.000Z","instalments":[
            {"id":1,"instalmentAmount":1000,"dueDate":"2026-12-10T00:00:00.000Z","isPaid":0},
            {"id":2,"instalmentAmount":1000,"dueDate":"2027-01-10T00:00:00.000Z","isPaid":0}]}}""")
        backend.answer("PUT", "/api/v1/orgs/1/fee-records/9", 200, """{"message":"ok"}""")
        // Only the id is set here. The screen fetches the rest of the record through the GET
        // registered above.
        val record = FeeRecord().apply { id = 9 }
        val activity = Robolectric.buildActivity(PaymentsInstallmentsActivity::class.java,
            Intent(app, PaymentsInstallmentsActivity::class.java).putExtra("param_fee_record", record)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Waits until the fetched instalments are bound, which here means both rows.
        waitFor(backend) { list.adapter?.itemCount == 2 }

        // 1500 + 1000 = 2500, which exceeds the 2000 fee, so pressing save must send no PUT.
        editInstalment(activity, 0, "1500")
        activity.findViewById<View>(R.id.save_button)!!.performClick()
        assertTrue(backend.requests().none { it.method() == "PUT" })

        // 1500 + 500 = 2000, which matches the fee, so save now sends one PUT and finishes the
        // screen with RESULT_OK.
        editInstalment(activity, 1, "500")
        activity.findViewById<View>(R.id.save_button)!!.performClick()
        waitFor(backend) { activity.isFinishing }
        // single picks out the one PUT. Its instalments array keeps list order, so the amounts
        // read back as 1500 and then 500.
        val body = JsonParser.parseString(backend.requests().single { it.method() == "PUT" }.body()).asJsonObject
        val amounts = body.getAsJsonArray("instalments").map { it.asJsonObject.get("instalmentAmount").asDouble }
        assertEquals(listOf(1500.0, 500.0), amounts)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun showsTheInstalmentsOfARecord() {
        // One instalment of 1000 against a fee of 1000, so the list must show exactly one row and
        // be visible.
        backend.answer("GET", "/api/v1/orgs/1/fee-records/9", 200, """{"data":{"id":9,"name":"Term fee","taxType":0,
            "discount":0,"discountedAmount":1000,"instalments":[{"id":1,"instalmentAmount":1000,"dueDate":"2026-12-10T00:00:00.000Z","isPaid":0}]}}""")
        val activity = Robolectric.buildActivity(PaymentsInstallmentsActivity::class.java,
            Intent(app, PaymentsInstallmentsActivity::class.java).putExtra("param_fee_record", FeeRecord().apply { id = 9 })).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor(backend) { list.adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, list.visibility)
    }

    @Test
    fun theBankDetailsPromptsButtonOpensItsOwnAccountsScreen() {
        val activity = Robolectric.buildActivity(PaymentsInstallmentsActivity::class.java,
            Intent(app, PaymentsInstallmentsActivity::class.java).putExtra("param_fee_record", FeeRecord().apply { id = 9 })).setup().get()
        // The dialog is fed parsed JSON, with no server call involved. The primary account's
        // deeplink names the fee management screen.
        activity.showBankDetailsDialog(Gson().fromJson("""{"primaryAccount":{"buttonText":"Fee settings",
            "deeplink":{"screen":"SCREEN_FEE_MANAGEMENT"}},"secondaryAccount":{"buttonText":"Later"}}""", BankDetails::class.java))
        val dialog = ShadowDialog.getLatestDialog()
        // The positive button follows that deeplink, which here starts PaymentsActivity.
        dialog.findViewById<View>(R.id.btn_positive)!!.performClick()
        assertEquals(PaymentsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The dialog is shown again with the same data to test the other button.
        activity.showBankDetailsDialog(Gson().fromJson("""{"primaryAccount":{"buttonText":"Fee settings",
            "deeplink":{"screen":"SCREEN_FEE_MANAGEMENT"}},"secondaryAccount":{"buttonText":"Later"}}""", BankDetails::class.java))
        // The negative button, labelled from the secondary account, must start no activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_negative)!!.performClick()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
