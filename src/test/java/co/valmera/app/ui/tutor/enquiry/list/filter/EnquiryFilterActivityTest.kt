/*
 * Tests the enquiry filter screen, which fetches sources, assignees and class subjects from the
 * Backend when it opens. The user then ticks statuses, picks one date option and presses b_done,
 * which returns every status and date with its isSelected flag, a start and end date, and
 * param_is_any_set. open() waits for all three requests and for the one source row, so the
 * sections are ready before any row is clicked. The expected dates are built from
 * utils.DateUtils.DATE_FORMAT and today's clock.
 */
package co.valmera.app.ui.tutor.enquiry.list.filter

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.enquiry.EnquiryDate
import co.valmera.app.data.model.enquiry.EnquiryStatus
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Filtering enquiries: the sections come from the backend; a status and a date range
 * picked here go back to the list with the "any filter set" flag.
 */
@RunWith(RobolectricTestRunner::class)
class EnquiryFilterActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.setAccessToken("token-1")
        backend.answer("GET", "/api/v1/enquiries/sources", 200, """{"data":{"list":[{"id":1,"name":"Walk-in"}]}}""")
        backend.answer("GET", "/api/v1/enquiries/assignees", 200, """{"data":{"list":[{"id":7,"name":"Kiran"}]}}""")
        // The empty class-subject list is what the first test expects to hide that section.
        backend.answer("GET", "/api/v1/enquiries/class-subjects", 200, """{"data":{"list":[]}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun open(): EnquiryFilterActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), EnquiryFilterActivity::class.java)
        val activity = Robolectric.buildActivity(EnquiryFilterActivity::class.java, intent).setup().get()
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            // The wait needs three requests and one source row; the source list is the only one
            // whose count is checked.
            if (backend.requests().size == 3 && activity.sourceAdapter.itemCount == 1) break
            Thread.sleep(25)
        }
        return activity
    }

    /**
     * Measures and lays out a list at 1000 by 3000 so that the holder at a position exists before
     * it is fetched. The !! fails if the position is out of range or was not laid out.
     */
    private fun row(list: RecyclerView, position: Int): android.view.View {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aStatusAndTheLastSevenDaysGoBack() {
        val activity = open()
        assertEquals(setOf("/api/v1/enquiries/sources", "/api/v1/enquiries/assignees", "/api/v1/enquiries/class-subjects"),
            backend.requests().map { it.path() }.toSet())
        assertEquals(android.view.View.GONE, activity.binding.rvClassSubjects.visibility)

        // Status row 1 must carry the value interested and date row 1 last7days, as the result
        // checks show.
        row(activity.binding.rvStatuses, 1).findViewById<CheckBox>(R.id.cb_option_select)!!.performClick()
        row(activity.binding.rvDates, 1).findViewById<RadioButton>(R.id.rb_option_select)!!.performClick()
        activity.findViewById<android.view.View>(R.id.b_done)!!.performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val statuses = result.getParcelableArrayListExtra<EnquiryStatus>("param_statuses")!!
        // Every status comes back in the result, so the picked ones are found by filtering on
        // isSelected.
        assertEquals(listOf("interested"), statuses.filter { it.isSelected }.map { it.value })
        val dates = result.getParcelableArrayListExtra<EnquiryDate>("param_date")!!
        assertEquals(listOf("last7days"), dates.filter { it.isSelected }.map { it.value })
        val format = SimpleDateFormat(utils.DateUtils.DATE_FORMAT, Locale.getDefault())
        // The start date is seven days before today and the end date is today, both formatted with
        // DATE_FORMAT.
        val weekAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }
        assertEquals(format.format(weekAgo.time), result.getStringExtra("param_start_date"))
        assertEquals(format.format(Calendar.getInstance().time), result.getStringExtra("param_end_date"))
        assertTrue(result.getBooleanExtra("param_is_any_set", false))
    }

    @Test
    fun allDaysClearsTheDateRange() {
        val activity = open()
        // Row 3 is picked first so that row 0 then replaces a range that was set; after row 0,
        // both date extras must come back null.
        row(activity.binding.rvDates, 3).findViewById<RadioButton>(R.id.rb_option_select)!!.performClick()
        row(activity.binding.rvDates, 0).findViewById<RadioButton>(R.id.rb_option_select)!!.performClick()
        activity.findViewById<android.view.View>(R.id.b_done)!!.performClick()

        val result = shadowOf(activity).resultIntent
        assertNull(result.getStringExtra("param_start_date"))
        assertNull(result.getStringExtra("param_end_date"))
    }

    @Test
    fun clearingLeavesNoFilterSet() {
        val activity = open()
        // A status is ticked first so that the option_1 menu item has something to clear before
        // done is pressed.
        row(activity.binding.rvStatuses, 0).findViewById<CheckBox>(R.id.cb_option_select)!!.performClick()
        activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.option_1))
        activity.findViewById<android.view.View>(R.id.b_done)!!.performClick()

        // The default passed here is true, so a missing extra fails the check instead of passing
        // it.
        assertFalse(shadowOf(activity).resultIntent.getBooleanExtra("param_is_any_set", true))
    }
}
