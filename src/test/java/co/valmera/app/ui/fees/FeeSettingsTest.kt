/*
 * Checks the fee settings hub and the tax details screen it opens. The hub loads tutor 42's
 * settings from the Backend. The tax screen shows the stored rate and refuses an empty value. It
 * saves a new rate with a PUT to the settings id and also stores the rate in preferences. The test
 * builds the tax screen by hand from the intent the hub started.
 */
package co.valmera.app.ui.fees

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.tutor.feemanagement.settings.PaymentSettingsActivity
import co.valmera.app.ui.tutor.feemanagement.settings.taxdetails.TaxDetailsActivity
import co.valmera.app.waitFor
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
import stubs.backend.Backend

/** The fee settings hub: the server's settings, the caretaker gate, and tax details saved (an empty tax refused). */
@RunWith(RobolectricTestRunner::class)
class FeeSettingsTest {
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

    @Test
    fun showsTheSettingsAndSavesTaxDetails() {
        // ezEMIAvailable 1 should turn the EMI switch on, and the wait below watches that switch
        // to know the settings have loaded.
        backend.answer("GET", "/api/v1/orgs/1/fee-settings", 200, """{"data":{"id":3,"tutorId":42,"tax":18,
            "notifications":{"1":1,"3":0,"7":1},"orgEMIAllowed":1,"ezEMIAvailable":1}}""")
        // The PUT path uses id 3, taken from the GET reply.
        backend.answer("PUT", "/api/v1/orgs/1/fee-settings/3", 200, """{"data":{"id":3,"tax":12}}""")
        val hub = Robolectric.buildActivity(PaymentSettingsActivity::class.java,
            Intent(app, PaymentSettingsActivity::class.java).putExtra("PARAM_CURRENT_TUTOR_ID", 42)).setup().get()
        val emi = hub.findViewById<Switch>(R.id.ez_emi_switch)!!
        waitFor(backend) { emi.isChecked }
        // caretakers are for premium tutors only
        assertEquals(View.GONE, hub.findViewById<View>(R.id.caretaker_settings)!!.visibility)

        hub.findViewById<View>(R.id.tax_details)!!.performClick()
        val started = shadowOf(hub).nextStartedActivity
        assertEquals(TaxDetailsActivity::class.java.name, started.component!!.className)
        val tax = Robolectric.buildActivity(TaxDetailsActivity::class.java, started).setup().get()
        val taxField = tax.findViewById<EditText>(R.id.et_tax)!!
        // The tax of 18 from the settings is shown as the float text 18.0.
        assertEquals("18.0", taxField.text.toString())
        // An empty tax must be refused, with no PUT sent.
        taxField.setText("")
        tax.findViewById<View>(R.id.btn_save)!!.performClick()
        assertTrue(backend.requests().none { it.method() == "PUT" })
        taxField.setText("12")
        tax.findViewById<View>(R.id.btn_save)!!.performClick()
        // Both the request body and the stored preference must hold the new rate of 12.
        waitFor(backend) { tax.isFinishing }
        val body = JsonParser.parseString(backend.requests().single { it.method() == "PUT" }.body()).asJsonObject
        assertEquals(12f, body.get("tax").asFloat)
        assertEquals(12f, app.preferenceStore.taxRate)
    }
}
