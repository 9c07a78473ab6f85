/*
 * Exercises the lead-assignment screen, started with the selection JSON the enquiry list produces
 * and a PARAM_TYPE of 2. The screen loads the assignee list from the Backend and, when a row is
 * tapped, posts that selection together with the tapped assignee's id. Every wait goes through the
 * shared waitFor helper with the Backend, and both rows must be laid out before one can be found
 * and clicked.
 */
package co.valmera.app.ui.tutor.enquiry.create

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import com.google.gson.JsonParser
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

/** Assigning a lead: two enquiries picked on the list go to the assignee tapped. */
@RunWith(RobolectricTestRunner::class)
class AssignLeadActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        // There are two assignees, ids 7 and 8; the test taps the row named Ravi, so 8 is the id
        // expected in the POST.
        backend.answer("GET", "/api/v1/enquiries/assignees", 200, """{"data":{"list":[{"id":7,"name":"Asha"},{"id":8,"name":"Ravi"}]}}""")
        backend.answer("POST", "/api/v1/enquiries/assign", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    @Test
    fun twoEnquiriesAreAssignedToTheTappedAssignee() {
        // What the enquiry list sends for two enquiries picked by hand.
        val request = """{"isAllSelected":false,"selectedArray":[11,12],"deSelectedArray":[]}"""
        val intent = Intent(app, AssignLeadActivity::class.java).putExtra("param_send_json", request).putExtra("PARAM_TYPE", 2)
        val activity = Robolectric.buildActivity(AssignLeadActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_items)!!
        // Both the adapter count and the laid-out child count are awaited, because rows can only
        // be searched once they exist as child views.
        idleUntil { list.adapter?.itemCount == 2 && list.childCount == 2 }

        val ravi = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name)!!.text == "Ravi" }
        ravi.performClick()
        idleUntil { activity.isFinishing }

        val post = backend.requests().first { it.method() == "POST" }
        assertEquals("/api/v1/enquiries/assign", post.path())
        val body = JsonParser.parseString(post.body()).asJsonObject
        // Gson's asString accepts either a JSON number or a string, so this check holds whichever
        // form the screen sends the id in.
        assertEquals("8", body["assignedTo"].asString)
        // The selection passes through unchanged: ids 11 and 12 go in and the same ids come out,
        // with isAllSelected still false.
        assertEquals(listOf(11, 12), body["selectedArray"].asJsonArray.map { it.asInt })
        assertEquals(false, body["isAllSelected"].asBoolean)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
