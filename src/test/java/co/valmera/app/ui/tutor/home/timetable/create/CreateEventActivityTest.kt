/*
 * Builds CreateEventActivity against a Backend that answers the org's batches and the timetable
 * event POST, then fills the name, batches and date-time as a tutor would. pickDateAndTime clicks
 * the time field, confirms the DatePickerDialog and then the TimePickerDialog that follows it,
 * idling between steps so each dialog exists before it is read. The first test checks the POST
 * body and RESULT_OK; the second checks that a missing name or batch sends nothing beyond the
 * batch load. The third checks that a past time reopens the time picker. Requests are read by
 * index from the backend's record, with the batch list expected first.
 */
package co.valmera.app.ui.tutor.home.timetable.create

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import java.util.Calendar

/**
 * A timetable event, opened the way the timetable tab's add button opens it: an event
 * named and timed for two picked batches is sent for both; an event without a name, or at a time
 * already past, is refused.
 */
@RunWith(RobolectricTestRunner::class)
class CreateEventActivityTest {
    private lateinit var backend: Backend
    private val app get() = ApplicationProvider.getApplicationContext<ValmeraApplication>()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        // The path is built from the stored orgId, so it matches whichever org the store holds.
        backend.answer("GET", "/api/v1/orgs/${app.preferenceStore.orgId}/batches", 200,
            """{"data":{"totalBatches":[{"batchId":7,"name":"Physics 10"},{"batchId":8,"name":"Chemistry 11"},{"batchId":9,"name":"Maths 12"}]}}""")
        backend.answer("POST", "/api/v1/timetable/events", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun awaitRequests(count: Int) {
        repeat(400) {
            idle()
            // One more idle after the count is reached lets the answer's callbacks run.
            if (backend.requests().size >= count) { idle(); return }
            Thread.sleep(25)
        }
    }

    private fun open() = Robolectric.buildActivity(CreateEventActivity::class.java,
        Intent(app, CreateEventActivity::class.java)).setup().get()

    private fun pickDateAndTime(activity: CreateEventActivity, date: Calendar, hour: Int, minute: Int) {
        activity.findViewById<View>(R.id.tv_event_time)!!.performClick()
        idle()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.MONTH is already zero-based, as updateDate expects.
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val timePicker = ShadowDialog.getLatestDialog() as TimePickerDialog
        timePicker.updateTime(hour, minute)
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun anEventForTwoPickedBatchesIsSent() {
        val activity = open()
        activity.findViewById<EditText>(R.id.et_event_name)!!.setText("Parents meeting")
        activity.findViewById<View>(R.id.tv_select_batch)!!.performClick()
        var picker = shadowOf(activity).nextStartedActivityForResult
        repeat(400) { if (picker == null) { idle(); Thread.sleep(25); picker = shadowOf(activity).nextStartedActivityForResult } } // after the batches come
        assertEquals(SelectMultiItemActivity::class.java.name, picker.intent.component!!.className)
        // The picker is given all three answered batches.
        val batches = picker.intent.getParcelableArrayListExtra<BatchBaseModel>("param_selectable_list")!!
        assertEquals(3, batches.size)
        // Batches 7 and 8 are marked selected on the same objects returned as PARAM_ITEMS; 9 is
        // left out.
        batches.filter { it.batchId != 9 }.forEach { it.setIsSelected(true) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("PARAM_ITEMS", batches))
        idle()
        // The label joins the chosen names with ", ".
        assertEquals("Physics 10, Chemistry 11", activity.findViewById<TextView>(R.id.tv_select_batch)!!.text.toString())

        // Tomorrow keeps the event in the future whatever the time of the run.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        pickDateAndTime(activity, tomorrow, 10, 30)
        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        // Two requests are the batch load and then the POST.
        awaitRequests(2)

        val post = backend.requests()[1]
        assertEquals("POST /api/v1/timetable/events", "${post.method()} ${post.path()}")
        val body = JsonParser.parseString(post.body()).asJsonObject
        assertEquals("Parents meeting", body["name"].asString)
        assertEquals(listOf(7, 8), body["batchIds"].asJsonArray.map { it.asInt })
        // %tY-%<tm-%<td formats yyyy-mm-dd; "<" reuses the same Calendar argument.
        val date = String.format("%tY-%<tm-%<td", tomorrow)
        assertTrue(body["eventTime"].asString.startsWith("$date 10:30:")) // the seconds stay those of the moment of picking
        // Finishing follows the server's answer, so it is polled for up to 400 rounds.
        repeat(400) { if (!activity.isFinishing) { idle(); Thread.sleep(25) } } // the server's answer
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun anEventWithoutANameOrABatchIsNotSent() {
        val activity = open()
        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        idle()

        // Opening alone sends nothing: the batches are asked for only once the picker field is
        // clicked.
        assertTrue(backend.requests().isEmpty())
        assertTrue(!activity.isFinishing)

        // The batch picker is left without choosing: the batch is still to be picked.
        activity.findViewById<EditText>(R.id.et_event_name)!!.setText("Parents meeting")
        activity.findViewById<View>(R.id.tv_select_batch)!!.performClick()
        var picker = shadowOf(activity).nextStartedActivityForResult
        repeat(400) { if (picker == null) { idle(); Thread.sleep(25); picker = shadowOf(activity).nextStartedActivityForResult } }
        // A cancelled picker leaves no batch chosen.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        pickDateAndTime(activity, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }, 10, 30)
        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        Thread.sleep(200)
        idle()
        assertEquals(1, backend.requests().size) // the batches only
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun aTimeAlreadyPastIsRefused() {
        val activity = open()
        // Today at 00:00 is already past for any run after midnight.
        pickDateAndTime(activity, Calendar.getInstance(), 0, 0)

        // The time picker opens again and the event keeps no time.
        assertTrue(ShadowDialog.getLatestDialog() is TimePickerDialog)
        assertEquals(activity.getString(R.string.select_time),
            activity.findViewById<TextView>(R.id.tv_event_time)!!.text.toString())
    }
}
