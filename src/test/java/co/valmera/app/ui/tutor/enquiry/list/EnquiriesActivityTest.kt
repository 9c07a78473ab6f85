/*
 * Drives the enquiry list, which loads one tutor and three enquiries from the Backend. The tests
 * check the intent handed to AssignLeadActivity after select-all with one row unticked, the
 * refusal when nothing is picked, and that a search reloads from page 1. open() waits until all
 * three rows are laid out, so every test starts from the same list. The saved user id 1 equals the
 * tutorId in the tutors answer.
 */
package co.valmera.app.ui.tutor.enquiry.list

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.tutor.enquiry.create.AssignLeadActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

/** The enquiry list: search, and a bulk assignment of "all except" the rows unticked. */
@RunWith(RobolectricTestRunner::class)
class EnquiriesActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.saveUserId(1)
        backend.answer("GET", "/api/v1/caretakers/tutors", 200, """{"data":{"tutors":[{"tutorId":1,"name":"Me","premiumStatus":1}]}}""")
        backend.answer("GET", "/api/v1/enquiries", 200, """{"data":{"totalCount":3,"enquiries":[
            {"id":11,"name":"Asha","status":"open"},{"id":12,"name":"Ravi","status":"open"},{"id":13,"name":"Meera","status":"open"}]}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    private fun open(): Pair<EnquiriesActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(EnquiriesActivity::class.java, Intent(app, EnquiriesActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_enquiries)!!
        // The wait is on laid-out children rather than the adapter count, because rows are later
        // clicked by child index.
        idleUntil { list.childCount == 3 }
        return activity to list
    }

    @Test
    fun allButOneEnquiryAreSentToAssignALead() {
        val (activity, list) = open()
        // The first load carries no caretakerTutorId query parameter.
        assertNull(backend.requests().first { it.path() == "/api/v1/enquiries" }.query("caretakerTutorId"))

        activity.findViewById<View>(R.id.ll_select)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle() // the rows are bound again, all ticked
        // Child 1 is Ravi, id 12, which after select-all becomes the single deselected id.
        list.getChildAt(1).findViewById<View>(R.id.selection_layout)!!.performClick()
        activity.findViewById<View>(R.id.fab_enquiry)!!.performClick()
        // The fab opens a bottom sheet, and its first option is the path that leads to
        // AssignLeadActivity.
        activity.chatOptionsBottomSheet.findViewById<TextView>(R.id.tv_option_1)!!.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AssignLeadActivity::class.java.name, started.component!!.className)
        // PARAM_TYPE 2 is the same value the assign-lead test starts that screen with.
        assertEquals(2, started.getIntExtra("PARAM_TYPE", -1))
        val request = JsonParser.parseString(started.getStringExtra("param_send_json")).asJsonObject
        // With select-all on, the request lists exclusions instead of picks: isAllSelected is
        // true, deSelectedArray holds 12, and selectedArray is empty. Compare the hand-picked form
        // in the assign-lead test, where selectedArray holds 11 and 12.
        assertEquals(true, request["isAllSelected"].asBoolean)
        assertEquals(listOf(12), request["deSelectedArray"].asJsonArray.map { it.asInt })
        assertEquals(0, request["selectedArray"].asJsonArray.size())
    }

    @Test
    fun nothingPickedIsRefusedAndASearchReloadsTheList() {
        val (activity, _) = open()
        activity.findViewById<View>(R.id.fab_enquiry)!!.performClick()
        activity.chatOptionsBottomSheet.findViewById<TextView>(R.id.tv_option_1)!!.performClick()
        // With no row ticked, the same path shows a toast and starts nothing.
        assertEquals(app.getString(R.string.select_some_enquiry), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // Passing false for submit only changes the text, yet a request with search=Ravi must
        // still follow.
        activity.binding.layoutSearch.searchView.setQuery("Ravi", false)
        idleUntil { backend.requests().any { it.query("search") == "Ravi" } }
        // The search restarts paging at page 1; last is used because more than one request may
        // carry the query.
        assertEquals("1", backend.requests().last { it.query("search") == "Ravi" }.query("page"))
    }
}
