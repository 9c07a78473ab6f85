/*
 * Covers the details screen for enquiry 5 and the history screen it opens. launch() passes the
 * enquiry, an empty TutorBaseModel and the editable flag, and the screen then loads that enquiry's
 * activities from the Backend. The first test changes the status through a list in a dialog, then
 * logs a call through a date picker followed by a time picker, checking the PUT and POST bodies.
 * The second test takes the intent the history icon starts, builds that activity by hand and waits
 * for its list to fill from the history answer.
 */
package co.valmera.app.ui.tutor.enquiry.details

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.TutorBaseModel
import co.valmera.app.data.model.enquiry.Enquiry
import co.valmera.app.ui.tutor.enquiry.details.history.EnquiryHistoryActivity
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import java.util.Calendar

/** Working one enquiry: its activities, a new status, a call logged for tomorrow, its history. */
@RunWith(RobolectricTestRunner::class)
class EnquiryDetailsActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        // The answer holds one activity plus batchData; the test waits for one adapter item and
        // then reads the batch text.
        backend.answer("GET", "/api/v1/enquiries/5/activities", 200, """{"data":{"batchData":"Class 10 morning",
            "enquiryActivities":[{"id":31,"type":"demo","time":"2026-01-10 09:00:00","status":"upcoming"}]}}""")
        backend.answer("PUT", "/api/v1/enquiries/5/status", 200, """{"message":"ok"}""")
        backend.answer("POST", "/api/v1/enquiries/5/activities", 200, """{"message":"ok"}""")
        backend.answer("GET", "/api/v1/enquiries/5/history", 200, """{"data":[{"id":1,"title":"Created","messageText":"Walk-in"}]}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    private fun launch() = Robolectric.buildActivity(EnquiryDetailsActivity::class.java, Intent(app, EnquiryDetailsActivity::class.java)
        .putExtra("param_enquiry", Enquiry().apply { id = 5; name = "Kiran"; mobile = "9800000005"; status = "open" })
        .putExtra("PARAM_CURRENT_TUTOR", TutorBaseModel())
        .putExtra("PARAM_IS_EDITABLE", true)).setup().get()

    @Test
    fun anEnquiryGetsANewStatusAndACallForTomorrow() {
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.rv_activities)!!
        idleUntil { list.adapter?.itemCount == 1 }
        // The batch label is filled from the same response, so it is checked only after the list
        // has its one row.
        assertEquals("Class 10 morning", activity.findViewById<TextView>(R.id.tvBatch)!!.text.toString())

        activity.findViewById<View>(R.id.ll_status)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The status list lives in the dialog opened by the click above, which is fetched as the
        // latest dialog.
        val statuses = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_statuses)!!
        // The list is measured and laid out by hand so that findViewHolderForAdapterPosition
        // returns a holder. Without a layout pass it returns null and the !! throws.
        statuses.measure(0, 0)
        statuses.layout(0, 0, 1000, 1000)
        // Position 1 of the status list is expected to send interested, as the PUT check asserts.
        statuses.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { backend.requests().any { it.method() == "PUT" } }
        assertEquals("interested", JsonParser.parseString(backend.requests().first { it.method() == "PUT" }.body()).asJsonObject["status"].asString)
        // After the PUT, the label must show the localized string for interested, not the raw
        // status value.
        idleUntil { activity.findViewById<TextView>(R.id.tv_status)!!.text.toString() == activity.getString(R.string.enquiry_status_interested) }

        // This is tomorrow by the current clock; Calendar.MONTH is zero-based, which is why 1 is
        // added when the expected text is formatted.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        activity.findViewById<View>(R.id.tv_add_call)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // The date dialog must be confirmed first, because the time dialog only appears after
            // its positive button is pressed.
            updateDate(tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            // The time 10:30 is given in 24-hour form and matches the 10:30: part of the expected
            // time string.
            updateTime(10, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idleUntil { backend.requests().any { it.method() == "POST" } }
        val body = JsonParser.parseString(backend.requests().first { it.method() == "POST" }.body()).asJsonObject
        assertEquals("call", body["type"].asString)
        // The seconds are those of the moment of picking.
        val day = String.format("%04d-%02d-%02d 10:30:", tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH] + 1, tomorrow[Calendar.DAY_OF_MONTH])
        assertEquals(day, body["time"].asString.substring(0, day.length))
    }

    @Test
    fun theHistoryOfTheEnquiryIsShown() {
        val activity = launch()
        activity.findViewById<View>(R.id.ivHistory)!!.performClick()
        // Under Robolectric the click only records the started intent, so the history screen has
        // to be built from that intent explicitly.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(EnquiryHistoryActivity::class.java.name, next.component!!.className)
        val history = Robolectric.buildActivity(EnquiryHistoryActivity::class.java, next).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rv_history)!!
        idleUntil { list.adapter?.itemCount == 1 }
        // The history list needs a manual layout pass for the same reason as the status list.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        assertEquals("Created", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_history_title)!!.text.toString())
    }
}
