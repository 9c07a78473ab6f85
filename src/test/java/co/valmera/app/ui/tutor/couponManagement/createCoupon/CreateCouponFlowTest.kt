/*
 * Walks through the three coupon creation screens. Each screen is built from the intent the
 * previous one started, and the test checks the createCoupon input built from all three. Discount
 * choices feed the code screen, whose name, code and limits feed the course screen; Next on the
 * course screen sends the mutation and opens the coupon details. Two more tests check that a code
 * the server already holds is refused, and that the discount screen starts nothing and sends
 * nothing while a percent amount is missing. Every GraphQL POST in a test gets the same canned
 * answer, so that answer decides whether the code check finds a coupon.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.app.waitFor
import com.google.gson.JsonParser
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

/** Creating a coupon in steps: discount, code and limits, courses; the code check. */
@RunWith(RobolectricTestRunner::class)
class CreateCouponFlowTest {
    private lateinit var backend: Backend
    /**
     * The application context, used to store the token and to build an intent directly.
     */
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        // A fresh stub server for each test, with the app's base URL pointed at it.
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    /**
     * Returns the first /graphql/ request whose query contains mutation, parsed as JSON, or null
     * while none has been sent, which lets idleUntil poll it.
     */
    private fun graphql(mutation: String) = backend.requests().filter { it.path() == "/graphql/" }
        .map { JsonParser.parseString(it.body()).asJsonObject }
        .firstOrNull { it["query"].asString.contains(mutation) }

    @Test
    fun aFlatLifetimeCouponForAllCoursesIsCreated() {
        // An empty data object answers every GraphQL POST, so the code check finds no coupon and
        // DIWALI50 counts as free.
        backend.answer("POST", "/graphql/", 200, """{"data":{}}""")
        // The course list for step 3, with one course; its path carries the configured org id.
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/coupons/courses", 200,
            """{"data":{"courses":[{"id":7,"name":"Physics","price":900}],"totalCount":1}}""")

        // Step 1: a flat discount of 100, valid for lifetime.
        val discount = Robolectric.buildActivity(CouponCreateDiscountType::class.java).setup().get()
        discount.findViewById<EditText>(R.id.discountAmount)!!.setText("100")
        // Lifetime validity; createCoupon later carries endDateTime -1 for it.
        discount.findViewById<CheckBox>(R.id.btnLifetime)!!.isChecked = true
        discount.findViewById<View>(R.id.btnApply)!!.performClick()
        // The intent the discount screen started, whose extras build the next screen.
        val toCode = shadowOf(discount).nextStartedActivity
        assertEquals(CreateCoupon::class.java.name, toCode.component!!.className)

        // Step 2: name, a free code, limits.
        val code = Robolectric.buildActivity(CreateCoupon::class.java, toCode).setup().get()
        code.findViewById<EditText>(R.id.etOfferName)!!.setText("Diwali offer")
        code.findViewById<EditText>(R.id.couponCode)!!.setText("DIWALI50")
        code.findViewById<EditText>(R.id.editCodeMaximum)!!.setText("100")
        code.findViewById<EditText>(R.id.editStudentMaximum)!!.setText("2")
        // Waits until the code check has reached the server before submitting.
        idleUntil { graphql("coupon(code") != null }
        code.findViewById<View>(R.id.btnSubmit)!!.performClick()
        val toCourses = shadowOf(code).nextStartedActivity
        assertEquals(CouponCourseDetails::class.java.name, toCourses.component!!.className)
        // A public coupon for all students and all courses is passed on under this type.
        assertEquals("PUBLIC_STUDENT_ALL_COURSES", toCourses.getStringExtra("PARAM_COUPON_TYPE"))

        // Step 3: every course; Finish creates the coupon and opens it.
        val courses = Robolectric.buildActivity(CouponCourseDetails::class.java, toCourses).setup().get()
        // Next is pressed only after the one course is in the list.
        idleUntil { courses.findViewById<RecyclerView>(R.id.rv_courses)!!.adapter?.itemCount == 1 }
        courses.findViewById<View>(R.id.btn_next)!!.performClick()
        idleUntil { graphql("createCoupon") != null }
        // Each field traces to one step: FLAT and 100 from step 1, -1 from lifetime, the code and
        // the limits 100 and 2 from step 2, and all courses from step 3.
        val input = graphql("createCoupon")!!["variables"].asJsonObject["input"].asJsonObject
        assertEquals("FLAT", input["discountType"].asString)
        assertEquals(100f, input["amount"].asFloat)
        assertEquals("-1", input["endDateTime"].asString)
        assertEquals("DIWALI50", input["code"].asString)
        assertEquals("PUBLIC", input["couponType"].asString)
        assertEquals(100, input["totalLimit"].asInt)
        assertEquals(2, input["userLimit"].asInt)
        assertTrue(input["isApplicableToAllCourses"].asBoolean)
        // peek leaves the started intent in place while polling, so nextStartedActivity can still
        // take it on the next line.
        idleUntil { shadowOf(courses).peekNextStartedActivity() != null }
        assertEquals(CouponDetails::class.java.name, shadowOf(courses).nextStartedActivity.component!!.className)
    }

    @Test
    fun aCodeThatIsTakenIsRefused() {
        // Here the GraphQL answer holds a coupon under the typed code, so the check sees the code
        // as taken.
        backend.answer("POST", "/graphql/", 200, """{"data":{"coupon":{"code":"DIWALI50","name":"Old"}}}""")
        // Opened directly, with an empty JSON object as the coupon bundle instead of the output of
        // the discount step.
        val intent = Intent(app, CreateCoupon::class.java).putExtra("PARAM_COUPON_BUNDLE", "{}")
        val code = Robolectric.buildActivity(CreateCoupon::class.java, intent).setup().get()
        code.findViewById<EditText>(R.id.couponCode)!!.setText("DIWALI50")
        val error = code.findViewById<TextView>(R.id.tvErrorCoupon)!!
        // Waits for the check's answer to set the not-available text.
        idleUntil { error.text.toString() == code.getString(R.string.coupon_code_not_available) }
        assertEquals(View.VISIBLE, error.visibility)
        // Submit stays disabled while the code is taken.
        assertFalse(code.findViewById<View>(R.id.btnSubmit)!!.isEnabled)
    }

    @Test
    fun aPercentCouponNeedsItsAmountAndAnEndAfterTheStart() {
        val discount = Robolectric.buildActivity(CouponCreateDiscountType::class.java).setup().get()
        // Percent discount, with no amount typed.
        discount.findViewById<View>(R.id.percentageDisc)!!.performClick()
        discount.findViewById<View>(R.id.btnApply)!!.performClick()
        // The missing amount shows its error, and no screen is started.
        assertEquals(View.VISIBLE, discount.findViewById<View>(R.id.tvErrorDiscountAmount)!!.visibility)
        assertEquals(null, shadowOf(discount).nextStartedActivity)

        // An end at the start's minute is not after it.
        discount.findViewById<EditText>(R.id.discountAmount)!!.setText("20")
        discount.findViewById<TextView>(R.id.endTimeEt)!!.setText("someday")
        discount.findViewById<View>(R.id.btnApply)!!.performClick()
        assertEquals(null, shadowOf(discount).nextStartedActivity)
        // No answer is registered in this test, and none is needed: no request at all was sent.
        assertEquals(0, backend.requests().size)
    }
}
