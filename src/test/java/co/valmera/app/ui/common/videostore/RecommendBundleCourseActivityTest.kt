/*
 * Checks buying a course together with a recommended add-on, using the bundle screen, the checkout
 * screen and the stub backend. The bundles load, and ticking one sends a price request whose
 * answer labels the pay button. Pressing pay posts a cart order and starts the checkout for
 * result. The test runs the checkout itself and feeds its outcome back by hand. Only after that
 * does the subscribe call go out and the bundle screen finish. The course id, state and coupon
 * come from the intent extras and must reach the order and subscribe bodies.
 */
package co.valmera.app.ui.common.videostore

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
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

/** Buy a course with a recommended add-on: the chosen set's price, the bundle's order, the payment. */
@RunWith(RobolectricTestRunner::class)
class RecommendBundleCourseActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // User details are stored before either screen is built.
        app.preferenceStore.setUserDetails("Asha", "9000000001", "asha@example.com")
    }

    @After
    fun stop() = backend.shutdown()

    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    @Test
    fun buysTheCourseWithAnAddOn() {
        // The bundle list sits one level deeper than usual: key holds a list of lists. The single
        // add-on, id 32, is what the adapter must show.
        backend.answer("GET", "/api/v1/courses/31/bundles", 200, """{"data":{"key":[[{"id":32,"name":"Optics","price":499}]]}}""")
        // The button carries both display text and a numeric val. Later, PARAM_AMOUNT must equal
        // val (139800, which is 1398 × 100), so the amount handed to the checkout is taken from
        // val, not parsed from the text.
        backend.answer("POST", "/api/v1/courses/31/bundles/price", 200, """{"data":{"label":{"button":{"text":"Pay ₹1398","val":139800}},
            "couponsList":[{"priceDetails":[{"label":"Total","value":"₹1398"}]}]}}""")
        backend.answer("POST", "/api/v1/cart", 200, """{"data":{"orderId":"ord_8","gatewayOrderId":"gw_8","gatewayTimeout":300}}""")
        backend.answer("POST", "/api/v1/cart/subscribe", 200, """{"message":"ok"}""")
        val intent = Intent(app, RecommendBundleCourseActivity::class.java).putExtra("COURSE_ID", 31)
            .putExtra("PARAM_STATE", "Karnataka").putExtra("PARAM_COUPON_CODE", "SAVE10").putExtra("PARAM_IS_COUPON_APPLIED", 1)
            .putExtra("COURSE_OVERVIEW_MODEL", """{"details":{"name":"Mechanics"},"priceDetails":{"coursePrice":999.0,"totalAmount":-1}}""")
        val activity = Robolectric.buildActivity(RecommendBundleCourseActivity::class.java, intent).setup().get()
        val bundles = activity.findViewById<RecyclerView>(R.id.rv_bundles)!!
        waitFor { bundles.adapter!!.itemCount == 1 }
        // In a unit test a RecyclerView has no size until it is measured and laid out. Without
        // this, findViewHolderForAdapterPosition returns null.
        bundles.measure(0, 0); bundles.layout(0, 0, 1000, 1000)
        bundles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.cb_course)!!.performClick()
        // Waits for a price request that mentions 32, meaning one sent after the tick.
        // contains("32") is a plain text match on the body.
        waitFor { backend.requests().any { it.path().endsWith("/price") && it.body().contains("32") } }
        waitFor { activity.findViewById<android.widget.TextView>(R.id.btn_submit)!!.text.toString() == "Pay ₹1398" }

        activity.findViewById<android.view.View>(R.id.btn_submit)!!.performClick()
        // The checkout is started for result. The test waits until that start is recorded before
        // reading the cart order.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val order = JsonParser.parseString(backend.requests().first { it.path() == "/api/v1/cart" }.body()).asJsonObject
        // The order lists both the main course 31 and the add-on 32. They are compared as sets, so
        // their order does not matter. The coupon code from the intent is passed through.
        assertEquals(setOf(31, 32), order["courseList"].asJsonArray.map { it.asInt }.toSet())
        assertEquals("SAVE10", order["couponCode"].asString)
        val pay = shadowOf(activity).nextStartedActivityForResult
        assertEquals(139800L, pay.intent.getLongExtra("PARAM_AMOUNT", 0))

        // Primes the checkout stub so the next payment succeeds with the id "pay_5".
        Checkout.answerNextPaid("pay_5")
        val checkout = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, pay.intent).setup().get()
        waitFor { checkout.isFinishing }
        // Robolectric does not deliver a started activity's result on its own. The checkout's
        // result code and intent are handed back to the bundle screen here.
        shadowOf(activity).receiveResult(pay.intent, shadowOf(checkout).resultCode, shadowOf(checkout).resultIntent)
        waitFor { activity.isFinishing }
        // single() asserts there was exactly one subscribe call. It must carry the cart's order
        // id, the payment id from the checkout and the state from the intent.
        val body = JsonParser.parseString(backend.requests().single { it.path().endsWith("/cart/subscribe") }.body()).asJsonObject
        assertEquals("ord_8", body["orderId"].asString)
        assertEquals("pay_5", body["paymentTransactionId"].asString)
        assertEquals("Karnataka", body["state"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
