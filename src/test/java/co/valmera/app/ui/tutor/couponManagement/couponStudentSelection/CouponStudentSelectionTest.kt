/*
 * Covers two screens of the coupon flow against a stub backend. The first is the student selection
 * for a private coupon, opened with the coupon's fields as a JSON extra; the second is the list of
 * a coupon's courses. The first test ticks a student and submits, then reads the createCoupon
 * variables. The second waits for the courses reply and checks the title count and the code sent.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import android.content.Intent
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/** The student step of a private coupon, and a coupon's courses. */
@RunWith(RobolectricTestRunner::class)
class CouponStudentSelectionTest {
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

    /**
     * Returns the last GraphQL request whose query contains text, or null; every operation shares
     * the /graphql/ path.
     */
    private fun graphql(text: String): JsonObject? = backend.requests().filter { it.path() == "/graphql/" }
        .map { JsonParser.parseString(it.body()).asJsonObject }
        .lastOrNull { it["query"].asString.contains(text) }

    @Test
    fun aPrivateCouponIsSavedWithTheStudentsTicked() {
        // The createCoupon reply's content is not checked. The students come from a REST GET on
        // the org's coupon path: two profiles with ids 41 and 42.
        backend.answer("POST", "/graphql/", 200, """{"data":{}}""")
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/coupons/students", 200, """{"data":{"totalCount":2,"students":[
            {"profile":{"id":"41","name":"Asha","mobile":"9800000001"}},{"profile":{"id":"42","name":"Ravi","mobile":"9800000002"}}]}}""")
        // The coupon's fields travel as a JSON string, and its code is expected back in the
        // createCoupon input.
        val bundle = """{"code":"ASHA10","name":"For Asha","couponType":"PRIVATE","discountType":"FLAT","amount":10.0}"""
        val intent = Intent(app, CouponStudentSelection::class.java).putExtra("PARAM_COUPON_BUNDLE", bundle)
        val activity = Robolectric.buildActivity(CouponStudentSelection::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.k)!!
        idleUntil { list.adapter?.itemCount == 2 }
        // Measuring and laying out the list gives it view holders, without which row 0's checkbox
        // cannot be reached.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // Ticking row 0 is expected to log a CHECK event for its profile id, 41.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.chk_selected)!!.performClick()
        activity.findViewById<View>(R.id.b)!!.performClick()

        idleUntil { graphql("createCoupon") != null }
        val input = graphql("createCoupon")!!["variables"].asJsonObject["input"].asJsonObject
        assertEquals("ASHA10", input["code"].asString)
        // appliedFiltersUsers is read as ordered event/data pairs. The tick must appear somewhere
        // in it, and the submit must be the last entry, with data "true".
        val events = input["appliedFiltersUsers"].asJsonArray.map { it.asJsonObject["event"].asString to it.asJsonObject["data"].asString }
        assertTrue(events.contains("CHECK" to "41"))
        assertEquals("SUBMIT" to "true", events.last())
    }

    @Test
    fun aCouponsCoursesAreListedWithTheirCount() {
        // courseCount 1 is expected to drive the title (eligible_courses_caps with 1), and the
        // single course fills one row. The request is found by its query containing
        // "courses(page".
        backend.answerLater("POST", "/graphql/", 200, """{"data":{"coupon":{"courseCount":1,"minimumCartValueAllowed":1.0,
            "courses":[{"id":7,"name":"Physics","price":900.0,"createdBy":{"name":"Meera"}}]}}}""", 500)
        val intent = Intent(app, co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses::class.java)
            .putExtra("PARAM_COUPON_CODE", "DIWALI50").putExtra("PARAM_IS_EDITABLE", true)
        val activity = Robolectric.buildActivity(co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses::class.java, intent).setup().get()
        // On a device the toolbar's menu is in place before any answer comes; Robolectric draws no frame that
        // would put it there, so the screen's own menu goes in before the (late) answer.
        activity.onCreateOptionsMenu(activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.menu)
        idleUntil { activity.findViewById<RecyclerView>(R.id.rvCourses)!!.adapter?.itemCount == 1 }
        assertEquals(activity.getString(R.string.eligible_courses_caps, 1), activity.findViewById<TextView>(R.id.tvCoursesTitle)!!.text.toString())
        assertEquals("DIWALI50", graphql("courses(page")!!["variables"].asJsonObject["code"].asString)
    }
}
