/*
 * Opens the coupon details screen against a stub server that gives every GraphQL POST the same
 * coupon, then edits the per-student usage through a dialog. The test opens the screen with a
 * coupon code and the editable flag, then waits for the name to appear. It checks the code, the
 * unlimited end text and the make-inactive row. It then types a value above the usage limit, which
 * must send no update, and a value within it, which must send updateCoupon with that limit.
 * Assertions read the stub's request log, not the screen's internal state.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/** One coupon: its details, and changing its usage per student within its usage limit. */
@RunWith(RobolectricTestRunner::class)
class CouponDetailsTest {
    private lateinit var backend: Backend
    /**
     * The application context, whose preference store gets an access token before each test.
     */
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        // A fresh stub server for each test, with the app's base URL pointed at it, so a test sees
        // only its own requests and answers.
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // The token is stored before the activity is built.
        app.preferenceStore.setAccessToken("token-1")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    /**
     * Keeps only requests to /graphql/, parses each body as JSON, and returns the last one whose
     * query text contains text, or null if none does, so a repeated call is read at its newest.
     */
    private fun graphql(text: String): JsonObject? = backend.requests().filter { it.path() == "/graphql/" }
        .map { JsonParser.parseString(it.body()).asJsonObject }
        .lastOrNull { it["query"].asString.contains(text) }

    @Test
    fun usagePerStudentIsChangedWithinTheUsageLimit() {
        // One answer for every GraphQL POST, so the details query and the later update both get
        // this coupon: end date -1, usage limit 10 and 1 per student.
        backend.answer("POST", "/graphql/", 200, """{"data":{"name":"Diwali","heading":"Flat 100 off",
            "couponType":{"text":"Public","type":"Public"},"status":{"text":"Active","status":"ACTIVE","color":"#52B062"},
            "code":{"label":"Code","code":"DIWALI50"},"startDate":"1700000000000","endDate":"-1",
            "countList":[{"text":"Used","val":"3"},{"text":"Students","val":"All"},{"text":"Courses","val":"All"},
            {"text":"Minimum order","val":"1"},{"text":"Usage limit","val":"10"},{"text":"Per student","val":"1"}],
            "result":"DIWALI50"}}""")
        val intent = Intent(app, CouponDetails::class.java).putExtra("PARAM_COUPON_CODE", "DIWALI50").putExtra("PARAM_IS_EDITABLE", true)
        val activity = Robolectric.buildActivity(CouponDetails::class.java, intent).setup().get()
        // The name shows only once the details answer is bound, so the later checks wait on it.
        idleUntil { activity.findViewById<TextView>(R.id.tvCouponName)!!.text.toString() == "Diwali" }
        assertEquals("DIWALI50", activity.findViewById<TextView>(R.id.tvCouponCode)!!.text.toString())
        // An end date of -1 shows the unlimited text instead of a date.
        assertEquals(activity.getString(R.string.unlimited_in_coupon), activity.findViewById<TextView>(R.id.tvEndDate)!!.text.toString())
        // With PARAM_IS_EDITABLE true and an ACTIVE status, the make-inactive row is expected to
        // be visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llMakeInactive)!!.visibility)

        // The per-student row shows a dialog; idling the main looper lets it appear before
        // getLatestDialog reads it.
        activity.findViewById<View>(R.id.usagePerStudent)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        // More than the usage limit of 10 is refused.
        sheet.findViewById<EditText>(R.id.value)!!.setText("12")
        sheet.findViewById<View>(R.id.tvSave)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // 12 is above the limit of 10, so no updateCoupon request may be in the log.
        assertNull(graphql("updateCoupon("))

        sheet.findViewById<EditText>(R.id.value)!!.setText("5")
        sheet.findViewById<View>(R.id.tvSave)!!.performClick()
        // 5 is within the limit of 10, so an update must reach the server.
        idleUntil { graphql("updateCoupon(") != null }
        // The update's variables carry the coupon's code and, inside input, userLimit 5.
        val variables = graphql("updateCoupon(")!!["variables"].asJsonObject
        assertEquals("DIWALI50", variables["code"].asString)
        assertEquals(5, variables["input"].asJsonObject["userLimit"].asInt)
    }
}
