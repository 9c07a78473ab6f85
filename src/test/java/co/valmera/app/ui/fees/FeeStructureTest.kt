/*
 * Walks a new fee structure through its instalments screen. The test checks totals with tax, edits
 * the first instalment in the edit activity, and saves the structure with a POST. The structure
 * arrives in the intent with taxType 2 and an 18% tax passed separately. The test relays the edit
 * result by hand, so the steps run in order: open the list, edit, receive the result, save.
 */
package co.valmera.app.ui.fees

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.payments.structure.FeeStructure
import co.valmera.app.data.model.payments.structure.StructureInstalment
import co.valmera.app.ui.tutor.feemanagement.structure.installments.EditInstallmentActivity
import co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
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
import stubs.backend.Backend

/** A fee structure's instalments: totals with tax, editing one instalment, saving the structure. */
@RunWith(RobolectricTestRunner::class)
class FeeStructureTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(42)
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Every instalment gets trigger 2 with value 1. The test never checks these values, only the
     * amounts.
     */
    private fun instalment(amount: Double) = StructureInstalment().apply { this.amount = amount; trigger = 2; triggerValue = 1 }

    @Test
    fun editsAnInstalmentAndSavesTheStructureWithItsTotals() {
        backend.answer("POST", "/api/v1/orgs/1/fee-structures", 200, """{"data":{"id":5,"name":"Annual"}}""")
        val structure = FeeStructure().apply {
            // Amount 10000 is split into 6000 + 4000, and tax type 2 adds the 18% on top.
            name = "Annual"; amount = 10000.0; taxType = 2; instalments = arrayListOf(instalment(6000.0), instalment(4000.0))
        }
        val intent = Intent(app, StructureInstallmentsActivity::class.java).putExtra("param_fee_structure", structure)
            .putExtra("PARAM_TAX_VALUE", 18f).putExtra("PARAM_IS_UPDATING", false).putExtra("PARAM_IS_AUTO_CHANGED", false)
        val activity = Robolectric.buildActivity(StructureInstallmentsActivity::class.java, intent).setup().get()
        // 10000 × 1.18 = 11800.00.
        assertEquals("11800.00", activity.findViewById<TextView>(R.id.tv_total_amount)!!.text.toString())

        val list = activity.findViewById<RecyclerView>(R.id.rv_installments)!!
        // Laid out by hand so that the first row's holder exists and can be clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditInstallmentActivity::class.java.name, edit.intent.component!!.className)

        // the edit screen: empty or zero amounts are refused; tax is added on top
        val editor = Robolectric.buildActivity(EditInstallmentActivity::class.java, edit.intent).setup().get()
        // The first instalment with tax: 6000 × 1.18 = 7080.00.
        assertEquals("7080.00", editor.findViewById<TextView>(R.id.tv_total_amount)!!.text.toString())
        val amount = editor.findViewById<EditText>(R.id.et_amount)!!
        // Zero must be refused, so clicking the save menu item leaves the editor open.
        amount.setText("0")
        shadowOf(editor).clickMenuItem(R.id.option_1)
        assertFalse(editor.isFinishing)
        amount.setText("5000")
        // The total follows the typed amount: 5000 × 1.18 = 5900.00.
        assertEquals("5900.00", editor.findViewById<TextView>(R.id.tv_total_amount)!!.text.toString())
        shadowOf(editor).clickMenuItem(R.id.option_1)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)

        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        // The new base is 5000 + 4000 = 9000, and 9000 × 1.18 = 10620.00.
        assertEquals("10620.00", activity.findViewById<TextView>(R.id.tv_total_amount)!!.text.toString())
        shadowOf(activity).clickMenuItem(R.id.option_1)
        waitFor(backend) { activity.isFinishing }
        val body = JsonParser.parseString(backend.requests().single { it.method() == "POST" }.body()).asJsonObject
        // The POST carries the amount before tax, 9000, and the edited first instalment of 5000.
        assertEquals(9000.0, body.get("amount").asDouble, 0.001)
        assertEquals(5000.0, body.getAsJsonArray("instalments")[0].asJsonObject.get("instalmentAmount").asDouble, 0.001)
    }
}
