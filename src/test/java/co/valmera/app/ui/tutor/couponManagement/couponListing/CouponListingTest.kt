/*
 * Drives the coupon list against a stub that answers every POST to /graphql/ with the same canned
 * reply. One reply therefore serves the first load, the next page and the status update alike.
 * graphql() tells the calls apart by their query text. The tests check the variables sent as well
 * as what the list, its row menu and the confirm step show.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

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

/** The tutor's coupons: the first page, search, and making an active coupon inactive. */
@RunWith(RobolectricTestRunner::class)
class CouponListingTest {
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
     * Returns the most recent GraphQL request whose query contains text, parsed to JSON, or null
     * when none has been made. All operations share one path, so the query text is the only way to
     * tell them apart.
     */
    private fun graphql(text: String): JsonObject? = backend.requests().filter { it.path() == "/graphql/" }
        .map { JsonParser.parseString(it.body()).asJsonObject }
        .lastOrNull { it["query"].asString.contains(text) }

    /**
     * Two coupons with totalCount 2: row 0 is ACTIVE and editable and row 1 is EXPIRED, so row 0's
     * menu offers the options for an active coupon.
     */
    private val page = """{"data":{"totalCount":2,"list":[
        {"status":{"text":"ACTIVE","textToShow":"Active","color":"#52B062"},"couponType":{"type":"Public","typeToShow":"Public"},"name":"Diwali","code":{"text":"Code","val":"DIWALI50"},"isEditable":1,"label":"Flat 100 off"},
        {"status":{"text":"EXPIRED","textToShow":"Expired"},"couponType":{"type":"Private"},"name":"Summer","code":{"text":"Code","val":"SUMMER"},"isEditable":1}],
        "message":"done"}}"""

    @Test
    fun anActiveCouponIsMadeInactiveFromItsMenu() {
        backend.answer("POST", "/graphql/", 200, page)
        val activity = Robolectric.buildActivity(CouponListing::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        idleUntil { list.adapter?.itemCount == 2 }
        assertEquals(activity.getString(R.string.x_your_coupon_codes, 2), activity.findViewById<TextView>(R.id.coupon_count_text)!!.text.toString())
        val first = graphql("couponList")!!["variables"].asJsonObject
        // The first load asks for page 1.
        assertEquals(1, first["page"].asInt)

        // The list has no view holders until it is measured and laid out, so row 0's menu button
        // cannot be reached without this.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgThreeDots)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        // For an active coupon the sheet hides make-active. Make-inactive leads to an AlertDialog
        // whose positive button confirms.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.ll_make_active)!!.visibility)
        sheet.findViewById<View>(R.id.ll_make_inactive)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        idleUntil { graphql("updateCouponStatus") != null }
        val variables = graphql("updateCouponStatus")!!["variables"].asJsonObject
        assertEquals("DIWALI50", variables["code"].asString)
        // The update names the coupon by its code value and asks for isActive false.
        assertEquals(false, variables["isActive"].asBoolean)
        // The list is asked for again from the first page.
        idleUntil { backend.requests().count { it.body().contains("couponList") } == 2 }
    }

    @Test
    fun anActiveCouponCannotBeDeleted() {
        backend.answer("POST", "/graphql/", 200, page)
        val activity = Robolectric.buildActivity(CouponListing::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        idleUntil { list.adapter?.itemCount == 2 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgThreeDots)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Delete on an active coupon sends no deleteCoupon call; a dialogs.ConfirmDialog is shown
        // instead.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_delete)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(graphql("deleteCoupon"))
        assertTrue(ShadowDialog.getLatestDialog() is dialogs.ConfirmDialog)
    }

    @Test
    fun aSearchStartsAgainFromPageOneAndTheEndOfAFullPageAsksForTheNext() {
        // Twenty coupons out of totalCount 25 means more remain. The stub returns the same twenty
        // for every page, so the second page brings the count to 40.
        val coupons = (1..20).joinToString(",") { """{"status":{"text":"EXPIRED"},"name":"C$it","code":{"val":"CODE$it"},"isEditable":1}""" }
        backend.answer("POST", "/graphql/", 200, """{"data":{"totalCount":25,"list":[$coupons]}}""")
        val activity = Robolectric.buildActivity(CouponListing::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        idleUntil { list.adapter?.itemCount == 20 }

        list.measure(0, 0)
        list.layout(0, 0, 1000, 400)
        // Scrolling far past the end of a 400-pixel-tall list reaches the last row, which is
        // expected to ask for page 2.
        list.scrollBy(0, 100000)
        idleUntil { graphql("couponList")!!["variables"].asJsonObject["page"].asInt == 2 }
        idleUntil { list.adapter?.itemCount == 40 }

        // The query is set without submitting. The request it causes is expected to carry the text
        // trimmed to "diwali" and to start again from page 1.
        activity.findViewById<androidx.appcompat.widget.SearchView>(R.id.search_view)!!.setQuery("  diwali ", false)
        idleUntil { graphql("couponList")!!["variables"].asJsonObject.has("search") }
        val search = graphql("couponList")!!["variables"].asJsonObject
        assertEquals("diwali", search["search"].asString)
        assertEquals(1, search["page"].asInt)
    }
}
