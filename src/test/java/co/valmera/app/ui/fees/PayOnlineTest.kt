/*
 * Checks the two online payment paths that go through Checkout. The generic pay activity finishes
 * with an error code unless a paid answer has been queued. A student paying dues posts to the
 * Backend only after a checkout comes back paid. Checkout.answerNextPaid queues a success with a
 * payment id, and without it the checkout answers unpaid. Setup stores user 42 with a name, phone
 * and email.
 */
package co.valmera.app.ui.fees

import android.app.Activity
import android.content.Intent
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.fees.FeesTestSupport.instalment
import co.valmera.app.ui.student.payfee.PayFeeActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import com.razorpay.Checkout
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
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

/** Paying online: the generic checkout and a student paying dues, through the Razorpay stand-in. */
@RunWith(RobolectricTestRunner::class)
class PayOnlineTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserDetails("Asha", "9000000001", "asha@example.com")
    }

    @After
    fun stop() = backend.shutdown()

    @Test
    fun genericCheckoutAnswersUnpaidUnlessTheTestPays() {
        // The amount is passed as a Long and must reach the checkout options unchanged.
        // PARAM_ID_LABEL becomes the key of the notes entry that holds PARAM_ID.
        val intent = Intent(app, CommonOnlinePayActivity::class.java)
            .putExtra("PARAM_AMOUNT", 49900L).putExtra("PARAM_ID", "120").putExtra("PARAM_ID_LABEL", "SMS Recharge")
        val unpaid = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, intent).setup().get()
        waitFor(backend) { unpaid.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).resultCode)
        // An unpaid checkout ends the activity as cancelled, with error code 2 in the result data.
        assertEquals("2", shadowOf(unpaid).resultIntent.getStringExtra("PARAM_ERROR_CODE"))
        // lastOptions returns the options of the most recent checkout, here the unpaid one.
        val options = Checkout.lastOptions()
        assertEquals(49900L, options.getLong("amount"))
        assertEquals("120", options.getJSONObject("notes").getString("SMS Recharge"))

        Checkout.answerNextPaid("pay_1")
        // Same intent again with a paid answer queued. The result is OK and carries both the
        // payment id and the original id.
        val paid = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, intent).setup().get()
        waitFor(backend) { paid.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(paid).resultCode)
        assertEquals("pay_1", shadowOf(paid).resultIntent.getStringExtra("PARAM_RAZORPAY_ID"))
        assertEquals("120", shadowOf(paid).resultIntent.getStringExtra("PARAM_ID"))
    }

    @Test
    fun payingDuesSaysUnpaidThenConfirmsAPaidCheckoutWithTheHandlingFee() {
        backend.answer("POST", "/api/v1/orgs/1/fees/payments", 200, """{"message":"ok"}""")
        // 1000 excluding 18% tax, and a 2% handling fee the student pays
        val dues = arrayListOf(instalment(7, 1000.0, taxType = 2, tax = 18f, payer = 2, handlingFee = 2f))
        val intent = Intent(app, PayFeeActivity::class.java).putParcelableArrayListExtra("PARAM_TRANSACTIONS", dues)
        val activity = Robolectric.buildActivity(PayFeeActivity::class.java, intent).setup().get()
        val pay = activity.findViewById<Button>(R.id.btn_pay_fee)!!
        // The button text ends with the total including tax: 1000 × 1.18 = 1180.00.
        assertTrue(pay.text.toString(), pay.text.toString().endsWith("1180.00"))

        pay.performClick()
        // No paid answer is queued for the first click, so a "Payment failed" toast appears and no
        // POST is sent.
        waitFor(backend) { ShadowToast.getTextOfLatestToast()?.startsWith("Payment failed") == true }
        assertTrue(backend.requests().none { it.method() == "POST" })

        Checkout.answerNextPaid("pay_2")
        pay.performClick()
        waitFor(backend) { activity.isFinishing }
        val body = JsonParser.parseString(backend.requests().single { it.method() == "POST" }.body()).asJsonObject
        // 1180 / 0.98 = 1204.08: 120408 paise, of which 2408 are the handling fee
        assertEquals(120408L, body.get("amount").asLong + body.get("handlingFee").asLong)
        // Of the 120408 total, 118000 is the amount and 2408 is the handling fee.
        assertEquals(2408L, body.get("handlingFee").asLong)
        assertEquals("pay_2", body.get("paymentId").asString)
        // The single due instalment's id, 7, comes first in instalmentIds.
        assertEquals(7, body.getAsJsonArray("instalmentIds")[0].asInt)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
