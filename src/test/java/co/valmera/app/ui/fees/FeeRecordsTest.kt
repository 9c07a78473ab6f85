/*
 * Covers three tutor fee features against a local Backend. The first is recording an offline
 * payment for one instalment, the second is listing the server's EMI schemes, and the third is a
 * service that downloads a payment receipt into the app's external Downloads folder. Setup stores
 * user 42 and an 18% tax rate. Teardown shuts the Backend down and empties FileProvider's static
 * cache of roots.
 */
package co.valmera.app.ui.fees

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.fees.FeesTestSupport.instalment
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import config.AppConfig
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/** A tutor's fee records: recording an offline payment, EMI schemes, receipts downloaded in the background. */
@RunWith(RobolectricTestRunner::class)
class FeeRecordsTest {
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
    fun stop() {
        backend.shutdown()
        // FileProvider keeps each authority's roots for the process; this test's data dir goes with it
        val roots = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
        roots.isAccessible = true
        (roots.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun recordsAnOfflinePaymentWithItsModeAndRemarks() {
        backend.answer("POST", "/api/v1/orgs/1/fees/instalments/7/payment", 200, """{"message":"ok"}""")
        val intent = Intent(app, RecordPaymentActivity::class.java)
            .putExtra("param_fee_transaction", instalment(7, 1000.0, taxType = 2, tax = 18f))
        val activity = Robolectric.buildActivity(RecordPaymentActivity::class.java, intent).setup().get()
        // tax excluded from the fee: 18% goes on top
        assertEquals("1180", activity.findViewById<TextView>(R.id.tv_total_amount)!!.text.toString().filter { it.isDigit() }.take(4))
        activity.findViewById<EditText>(R.id.et_remarks)!!.setText("paid at the desk")
        // No payment mode is chosen on screen, so the body must carry Cash, together with the
        // typed remarks.
        activity.findViewById<android.view.View>(R.id.b_done)!!.performClick()
        waitFor(backend) { activity.isFinishing }
        // single fails unless exactly one POST was sent.
        val body = JsonParser.parseString(backend.requests().single { it.method() == "POST" }.body()).asJsonObject
        assertEquals("Cash", body.get("paymentMode").asString)
        assertEquals("paid at the desk", body.get("remarks").asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun listsTheServersEmiSchemes() {
        // The reply holds two schemes, so the list must bind exactly two rows. Only the row count
        // is checked.
        backend.answer("GET", "/api/v1/orgs/1/ezcredit/schemes", 200, """{"data":{"emiSchemes":[
            {"name":"3 months","effectiveTenure":3,"totalEMI":3,"minPrice":"5000","maxPrice":"50000","processingFee":"0"},
            {"name":"6 months","effectiveTenure":6,"totalEMI":6,"minPrice":"10000","maxPrice":"100000","processingFee":"199"}]}}""")
        val activity = Robolectric.buildActivity(EzCreditSchemesActivity::class.java,
            Intent(app, EzCreditSchemesActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor(backend) { list.adapter!!.itemCount == 2 }
    }

    @Test
    fun downloadsAReceiptInTheBackground() {
        backend.answer("GET", "/receipts/r-7.pdf", 200, """%PDF receipt 7""")
        // The service gets a full URL, so the Backend's root URL is joined with the receipt path.
        // The test expects the saved file to be named r-7.pdf, after the URL's last segment.
        val bundle = Bundle().apply { putString("param_download_url", backend.url() + "receipts/r-7.pdf") }
        // create() and then startCommand(0, 1) run onCreate and onStartCommand with flags 0 and
        // start id 1. The download only completes later, hence the wait below.
        val service = Robolectric.buildService(DownloadPaymentReceiptService::class.java,
            Intent(app, DownloadPaymentReceiptService::class.java).putExtra("param_bundle", bundle)).create().startCommand(0, 1).get()
        val file = File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "r-7.pdf")
        // Waits until the file exists and is not empty, then compares its whole text with the body
        // the Backend served.
        waitFor(backend) { file.isFile && file.length() > 0 }
        assertEquals("%PDF receipt 7", file.readText())
    }
}
