/*
 * Tests the SMS recharge screen under Robolectric against a stub backend. Each test queues the
 * server answers first and builds the activity. It waits until the balance line shows that the
 * answer has landed, then taps a quick-add amount and Recharge and reads the amount handed to the
 * payment screen. The paid test also runs the checkout activity on that intent, passes its result
 * back to the recharge screen, and checks the confirmation body and the screen's own result. The
 * backend starts and is pointed at in start and shuts down in stop, so each test sees only the
 * answers it queued.
 */
package co.valmera.app.ui.fees

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import com.razorpay.Checkout
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants
import java.util.Locale

/**
 * Recharging SMS credits: a pack with GST, paid through the checkout, confirmed to the server; the same
 * charge on a device whose language writes other digits.
 */
@RunWith(RobolectricTestRunner::class)
class SmsRechargeTest {
    /**
     * A new backend is made in every start, so requests() lists only the calls made by the current
     * test.
     */
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // The user id, contact details and tutor type are stored before any activity is built, so
        // they are already in place when the screen sets itself up.
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserDetails("Asha", "9000000001", "asha@example.com")
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
    }

    @After
    fun stop() = backend.shutdown()

    @Test
    fun rechargesAPaidSmsPack() {
        // This is queued before the activity is built so the details call made during setup finds
        // its answer; perSMSCost and tax are the inputs to the amount checked below.
        backend.answer("GET", "/api/v1/orgs/1/sms/details", 200, """{"data":{"minimumSMS":100,"averageSmsConsumed":10,
            "perSMSCost":20,"smsLeft":50,"text":"SMS for reminders","tax":18}}""")
        backend.answer("POST", "/api/v1/orgs/1/sms/recharge", 200, """{"message":"ok"}""")
        val activity = Robolectric.buildActivity(SmsRechargeActivity::class.java,
            Intent(app, SmsRechargeActivity::class.java)).setup().get()
        val balance = activity.findViewById<TextView>(R.id.tv_balance)!!
        // The balance reading "50", the answer's smsLeft, is the sign that the details answer
        // reached the screen.
        waitFor(backend) { balance.text.toString() == "50" }

        activity.findViewById<View>(R.id.tv_quick_add_first)!!.performClick()
        // After the first quick-add the total count reads 100, the same value as minimumSMS in the
        // answer.
        assertEquals("100", activity.findViewById<TextView>(R.id.tv_total_count)!!.text.toString())
        activity.findViewById<View>(R.id.btn_recharge)!!.performClick()
        // Recharge does not charge directly; it starts the payment screen for a result, and this
        // reads that pending start with its amount extra in paise.
        val pay = shadowOf(activity).nextStartedActivityForResult
        // 100 SMS at 20 paise and 18% GST: 2360 paise
        assertEquals(2360L, pay.intent.getLongExtra("PARAM_AMOUNT", 0))

        // Makes the checkout report its next payment as paid with id pay_3, the id the
        // confirmation body must carry.
        Checkout.answerNextPaid("pay_3")
        val checkout = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, pay.intent).setup().get()
        // The checkout screen finishing means it has set its result code and result intent.
        waitFor(backend) { checkout.isFinishing }
        // Hands the checkout's result back to the recharge screen as the answer to its payment
        // start; the POST and the finish checked next come after this.
        shadowOf(activity).receiveResult(pay.intent, shadowOf(checkout).resultCode, shadowOf(checkout).resultIntent)
        waitFor(backend) { activity.isFinishing }
        // single fails unless exactly one POST was made, so a repeated confirmation would also
        // fail the test.
        val body = JsonParser.parseString(backend.requests().single { it.method() == "POST" }.body()).asJsonObject
        assertEquals("pay_3", body.get("paymentId").asString)
        assertEquals(100L, body.get("count").asLong)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aLiveRechargeChargesTheTotalShown() {
        // perLiveCost is fractional, so the tax must be rounded: 18% of 199.90 is 35.982 and is
        // charged as 35.98, sent in hundredths as 23588.
        backend.answer("GET", "/api/v1/orgs/1/live-stream/credits", 200, """{"data":{"perLiveCost":19.99,"negativeCredits":0,
            "minimumLive":10,"tax":18,"durationLeft":"2 hrs"}}""")
        val activity = Robolectric.buildActivity(SmsRechargeActivity::class.java,
            Intent(app, SmsRechargeActivity::class.java).putExtra("live", true)).setup().get()
        // In live mode the balance line shows durationLeft, so "2 hrs" marks the credits answer as
        // arrived.
        waitFor(backend) { activity.findViewById<TextView>(R.id.tv_balance)!!.text.toString() == "2 hrs" }

        activity.findViewById<View>(R.id.tv_quick_add_first)!!.performClick()
        activity.findViewById<View>(R.id.btn_recharge)!!.performClick()
        // 10 hours at 19.99 and 18% GST: 199.90 + 35.98 = 235.88
        assertEquals(23588L, shadowOf(activity).nextStartedActivityForResult.intent.getLongExtra("PARAM_AMOUNT", 0))
    }

    @Test
    fun aDeviceWritingArabicDigitsIsChargedTheSame() {
        // The default locale is shared by the whole JVM, so it is saved here and restored in
        // finally, which keeps other tests on their own locale.
        val locale = Locale.getDefault()
        // Under an Arabic default locale, String.format and NumberFormat can write Arabic-Indic
        // digits; the asserted charge is still 2360, the same as in the first test.
        Locale.setDefault(Locale("ar"))
        try {
            backend.answer("GET", "/api/v1/orgs/1/sms/details", 200, """{"data":{"minimumSMS":100,"averageSmsConsumed":10,
                "perSMSCost":20,"smsLeft":50,"text":"SMS for reminders","tax":18}}""")
            val activity = Robolectric.buildActivity(SmsRechargeActivity::class.java,
                Intent(app, SmsRechargeActivity::class.java)).setup().get()
            waitFor(backend) { activity.findViewById<TextView>(R.id.tv_balance)!!.text.toString() == "50" }

            activity.findViewById<View>(R.id.tv_quick_add_first)!!.performClick()
            activity.findViewById<View>(R.id.btn_recharge)!!.performClick()
            assertEquals(2360L, shadowOf(activity).nextStartedActivityForResult.intent.getLongExtra("PARAM_AMOUNT", 0))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
