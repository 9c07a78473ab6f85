/*
 * Opens the class editor with one class's timing, lets it load the batch's class options, then
 * changes a time with the platform time picker and saves. A valid change makes a PUT to class 55
 * the second request. That PUT carries the new start, the unchanged end, and the timing's faculty
 * and subject. An end before the start leaves the class-options GET as the only request and keeps
 * the screen open.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.batch.overview.Timing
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

/**
 * Editing one class, opened the way BatchClassesFragment opens it: the changed time goes
 * to the server with the class's faculty and subject, and an end before the start is refused.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateClassActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.setAccessToken("token-1")
        // Both answers are registered before the screen opens; the class options include
        // isRecurring 1.
        backend.answer("GET", "/api/v1/batches/7/class-options", 200,
            """{"data":{"subjects":[{"id":3,"name":"Physics"}],"faculties":[{"id":9,"name":"Asha"}],"isRecurring":1}}""")
        // The PUT path names batch 7 and class 55, both taken from what the screen is opened with.
        backend.answer("PUT", "/api/v1/batches/7/classes/55", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun open(): UpdateClassActivity {
        // The class is set to run from 10:00:00 to 11:00:00, with subject 3 and faculty 9; classId
        // 55 decides the PUT path.
        val timing = Timing(1, "10:00:00", "11:00:00").apply {
            id = 12; classId = 55; subjectId = 3; subjectName = "Physics"; facultyId = 9; facultyName = "Asha"
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), UpdateClassActivity::class.java)
            .putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_ID", 7).putExtra("PARAM_TIMING", timing)
        val activity = Robolectric.buildActivity(UpdateClassActivity::class.java, intent).setup().get()
        // The first request is the class-options GET.
        awaitRequests(1)
        // the class options' answer (whether the class recurs decides the class saved)
        repeat(400) { if (activity.presenter.faculties.isEmpty()) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() } }
        return activity
    }

    /**
     * Up to 400 passes that idle and then sleep 25 ms; once count requests are logged, it idles
     * once more and returns.
     */
    private fun awaitRequests(count: Int) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (backend.requests().size >= count) { shadowOf(Looper.getMainLooper()).idle(); return }
            Thread.sleep(25)
        }
    }

    /**
     * Clicks the start or end layout, takes the TimePickerDialog it shows, sets the time and
     * presses OK, idling after each step so the dialog appears and its callback runs.
     */
    private fun pickTime(activity: UpdateClassActivity, layout: Int, hour: Int, minute: Int) {
        activity.findViewById<android.view.View>(layout)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aNewStartTimeIsSentForTheClass() {
        val activity = open()
        // The start moves from 10:00 to 10:30.
        pickTime(activity, R.id.start_time_layout, 10, 30)
        activity.findViewById<android.view.View>(R.id.save_button)!!.performClick()
        awaitRequests(2)

        val put = backend.requests()[1]
        assertEquals("PUT /api/v1/batches/7/classes/55", "${put.method()} ${put.path()}")
        val body = JsonParser.parseString(put.body()).asJsonObject
        assertEquals("10:30:00", body["start"].asString)
        // The end is untouched, so it keeps the timing's 11:00:00.
        assertEquals("11:00:00", body["end"].asString)
        assertEquals(9, body["facultyId"].asInt)
        assertEquals(3, body["subjectId"].asInt)
        repeat(400) { if (!activity.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } } // the server's answer
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun anEndBeforeTheStartIsRefused() {
        val activity = open()
        // 09:00 is before the 10:00 start.
        pickTime(activity, R.id.end_time_layout, 9, 0)
        activity.findViewById<android.view.View>(R.id.save_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Only the class-options GET was sent: the save was refused before any PUT.
        assertEquals(1, backend.requests().size)
        assertTrue(!activity.isFinishing)
    }
}
