/*
 * Takes a student through a store course against a stub Backend: course details, a batch, its
 * content folders, and purchase. setUp signs in a student and answers the overview and content
 * requests that every test uses. buy walks the content page through the coupon lookup, cart order
 * and signed payload up to the checkout. It then feeds the checkout's result back to the content
 * screen. The two purchase tests differ only in whether the checkout stub is told the payment
 * succeeded, and they check the subscribe call that follows or its absence.
 */
package co.valmera.app.ui.common.videostore

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import com.razorpay.Checkout
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants
import utils.DeeplinkNavigator

/** Open a store course, see its content, buy it (paid, with its coupon; and unpaid). */
@RunWith(RobolectricTestRunner::class)
class CoursePurchaseTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // A student user type and user details are set before any activity is built.
        app.preferenceStore.setUserType(AppConstants.UserType.STUDENT.value)
        app.preferenceStore.setUserDetails("Asha", "9000000001", "asha@example.com")
        // The overview and content answers here serve every test; both content items are locked.
        backend.answer("GET", "/api/v1/courses/31/overview", 200, """{"data":{"course":{"details":{"name":"Mechanics"},
            "priceDetails":{"isPreview":0,"totalPayableAmount":89900}}}}""")
        backend.answer("GET", "/api/v1/courses/31/content", 200, """{"data":{"courseContent":[
            {"id":5,"name":"Chapter 1","contentType":3,"resources":{},"locked":1},{"id":6,"name":"Intro","contentType":1,"locked":1}]}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    /**
     * Opens the content page at the root folder (-1) for course 31 with its payable amount.
     */
    private fun contentIntent() = Intent(app, ContentActivity::class.java).putExtra("PARAM_FOLDER_ID", -1)
        .putExtra("PARAM_AMOUNT", 89900L).putExtra("PARAM_COURSE_ID", 31).putExtra("PARAM_TITLE", "Mechanics batch")

    @Test
    fun opensACourseAndSeesItsContent() {
        backend.answer("GET", "/api/v1/courses/31/details", 200, """{"data":{"course":{"id":31,"name":"Mechanics",
            "description":"Forces and motion","lifetime":1,"price":999,"discount":100,"totalPayableAmount":89900,"isPurchased":0,
            "batches":[{"batchCode":"B1","name":"Mechanics batch","resources":{"videos":3,"files":1,"tests":2}}]}}}""")
        // the course listing's tap
        val open = DeeplinkNavigator.getDeeplinkIntent(app, DeeplinkModel().apply { screen = "COURSE_DETAILS"; paramOne = "31" })!!
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, open).setup().get()
        val batches = detail.findViewById<RecyclerView>(R.id.rv_batches)!!
        waitFor { batches.adapter!!.itemCount == 1 }
        assertEquals("Mechanics", detail.findViewById<TextView>(R.id.tv_course_name)!!.text.toString())
        // totalPayableAmount 89900 is shown as ₹899.00, so amounts are in hundredths of the
        // currency unit.
        assertEquals("Buy now for ₹899.00", detail.findViewById<TextView>(R.id.btn_buy_now)!!.text.toString())
        batches.measure(0, 0); batches.layout(0, 0, 1000, 1000)
        batches.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the batch starts ContentActivity for a result and forwards the course amount
        // unchanged.
        val started = shadowOf(detail).nextStartedActivityForResult
        assertEquals(ContentActivity::class.java.name, started.intent.component!!.className)
        assertEquals(89900L, started.intent.getLongExtra("PARAM_AMOUNT", 0))

        // Builds the content page from the exact intent the detail screen started.
        val content = Robolectric.buildActivity(ContentActivity::class.java, started.intent).setup().get()
        waitFor { content.findViewById<RecyclerView>(R.id.rv_content)?.adapter?.itemCount == 2 }
        // The first content request uses the folder id from the intent, -1.
        assertEquals("-1", backend.requests().first { it.path().endsWith("/content") }.query("folderId"))
        val list = content.findViewById<RecyclerView>(R.id.rv_content)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // a folder opens its own page
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping row 0, the folder with id 5, sends a content request with folderId=5.
        waitFor { backend.requests().any { it.query("folderId") == "5" } }
        // The buy button is visible on this content page of the unpurchased course.
        assertEquals(View.VISIBLE, content.findViewById<View>(R.id.btn_buy)!!.visibility)
    }

    /** Buy from the content page up to the checkout; returns the screen and the checkout's result. */
    private fun buy(paidId: String?): ContentActivity {
        // The default state set here is sent as "Karnataka" in the subscribe body.
        app.preferenceStore.setDefaultState("KA", "Karnataka")
        // The GraphQL answer supplies the coupon SAVE10 and its redemption id r1.
        backend.answer("POST", "/graphql/", 200, """{"data":{"label":{"text":"SAVE10","redeemId":"r1"}}}""")
        backend.answer("POST", "/api/v1/cart", 200, """{"data":{"orderId":"ord_7","gatewayOrderId":"gw_7","gatewayTimeout":300}}""")
        backend.answer("POST", "/api/v1/cart/signed-payload", 200, """{"data":{"gatewayId":1}}""")
        backend.answer("POST", "/api/v1/cart/subscribe", 200, """{"message":"ok"}""")
        val content = Robolectric.buildActivity(ContentActivity::class.java, contentIntent()).setup().get()
        val buy = content.findViewById<View>(R.id.btn_buy)!!
        // Buy is tapped only once the coupon and overview have loaded, because the order body is
        // then checked for the coupon.
        waitFor { buy.visibility == View.VISIBLE && content.couponCode == "SAVE10" && content.overviewModel != null }
        buy.performClick()
        // Waits for both the signed-payload call and the checkout being started for a result.
        waitFor { backend.requests().any { it.path().endsWith("/signed-payload") } && shadowOf(content).peekNextStartedActivityForResult() != null }
        // Parses the body of the cart order request, which must carry the coupon and course 31.
        val order = JsonParser.parseString(backend.requests().first { it.path() == "/api/v1/cart" }.body()).asJsonObject
        assertEquals("SAVE10", order["couponCode"].asString)
        assertEquals(1, order["isCouponApplied"].asInt)
        assertEquals(31, order["courseList"].asJsonArray[0].asInt)
        val pay = shadowOf(content).nextStartedActivityForResult
        assertEquals("ord_7", pay.intent.getStringExtra("PARAM_ID"))
        // Only a non-null id queues a paid answer on the checkout stub; with null the checkout
        // finishes without one.
        if (paidId != null) Checkout.answerNextPaid(paidId)
        val checkout = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, pay.intent).setup().get()
        waitFor { checkout.isFinishing }
        // Delivers the checkout's own result code and intent to the content page as its activity
        // result.
        shadowOf(content).receiveResult(pay.intent, shadowOf(checkout).resultCode, shadowOf(checkout).resultIntent)
        return content
    }

    @Test
    fun buysTheCourseWithItsCoupon() {
        val content = buy("pay_9")
        waitFor { content.isFinishing }
        // Exactly one subscribe call; single fails if there is none or more than one.
        val body = JsonParser.parseString(backend.requests().single { it.path().endsWith("/cart/subscribe") }.body()).asJsonObject
        assertEquals("ord_7", body["orderId"].asString)
        assertEquals("pay_9", body["paymentTransactionId"].asString)
        // r1 comes from the GraphQL coupon answer.
        assertEquals("r1", body["redemptionId"].asString)
        assertEquals("Karnataka", body["state"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(content).resultCode)
    }

    @Test
    fun anUnpaidCheckoutBuysNothing() {
        val content = buy(null)
        // Idles the looper so any result handling runs before checking that the page stays open
        // and nothing was subscribed.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(content.isFinishing)
        assertTrue(backend.requests().none { it.path().endsWith("/cart/subscribe") })
    }
}
