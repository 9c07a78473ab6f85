/*
 * Opens the usage screen for coupon SAVE100 against a stub with one redemption. It then checks the
 * code sent, the usage count, the row's course name and the price sheet that a tapped row opens.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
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

/** A coupon's usage: who used it, and a tapped use's price breakdown. */
@RunWith(RobolectricTestRunner::class)
class CouponUsageDetailsTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    @Test
    fun aUseOfTheCouponShowsItsPriceBreakdown() {
        // One redemption: redeems_total 1 drives the count text, while initialAmount 500,
        // discountAmount 100 and discountedAmount 400 feed the sheet.
        backend.answer("POST", "/graphql/", 200, """{"data":{"redeems_total":1,"redeems":[{"user":{"name":"Ravi","mobile":"9800000001"},
            "courses":[{"id":3,"name":"Physics","price":500}],"redeemedAt":"1700000000000","initialAmount":500,"discountAmount":100,"discountedAmount":400}]}}""")
        val intent = Intent(app, CouponUsageDetails::class.java).putExtra("PARAM_COUPON_CODE", "SAVE100")
        val activity = Robolectric.buildActivity(CouponUsageDetails::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        idleUntil { list.adapter?.itemCount == 1 }

        // The screen is expected to make exactly one request, naming the coupon by its code.
        assertEquals("SAVE100", com.google.gson.JsonParser.parseString(backend.requests().single().body())
            .asJsonObject["variables"].asJsonObject["code"].asString)
        assertEquals(activity.getString(R.string.code_usage, 1), activity.findViewById<TextView>(R.id.tvCouponUsage)!!.text.toString())

        // Laying the list out creates row 0's view holder, which the click needs.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Physics", row.findViewById<TextView>(R.id.courseName)!!.text.toString())
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = ShadowDialog.getLatestDialog()
        // Amounts show as whole rupees with the ₹ sign, and the discount as " - ₹100" with a
        // leading space. Since 500 − 100 = 400 in the reply, these checks cannot tell whether the
        // paid amount is read from discountedAmount or computed.
        assertEquals("₹500", sheet.findViewById<TextView>(R.id.tvCoursePrice)!!.text.toString())
        assertEquals(" - ₹100", sheet.findViewById<TextView>(R.id.tvCouponDiscount)!!.text.toString())
        assertEquals("₹400", sheet.findViewById<TextView>(R.id.tvAmountPaid)!!.text.toString())
    }
}
