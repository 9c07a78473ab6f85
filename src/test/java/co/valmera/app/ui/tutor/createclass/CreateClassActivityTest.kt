/*
 * Opens the class scheduler for batch 7, lets it fetch its class options, then picks weekdays and
 * presses done. Each test's first request is the GET for class options. A refusal is checked
 * through the snackbar text and a request count that stays at 1, while a valid schedule makes the
 * POST the second request. The helpers idle the main looper between short sleeps, because the
 * stub's answers come back while the test waits and their callbacks run only when the looper is
 * idled.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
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

/**
 * Scheduling recurring classes, opened the way the batch timetable opens it: the chosen
 * weekdays, each with its timing, go to the server with the batch's subject and owner as faculty.
 */
@RunWith(RobolectricTestRunner::class)
class CreateClassActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.setAccessToken("token-1")
        // The POST a valid schedule sends; the class-options answer is registered in open, once
        // for each test.
        backend.answer("POST", "/api/v1/batches/7/classes", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Polls up to 400 times, 25 ms apart, until at least count requests are logged, then idles
     * once more so that work posted for the latest answer runs. If the count is never reached, it
     * returns after about ten seconds and the test's assertions fail.
     */
    private fun awaitRequests(count: Int) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (backend.requests().size >= count) { shadowOf(Looper.getMainLooper()).idle(); return }
            Thread.sleep(25)
        }
    }

    private fun open(subjects: String): CreateClassActivity {
        // subjects is placed inside the JSON array, so an empty string gives no subjects and one
        // object gives one subject; faculty 9 matches the owner uid.
        backend.answer("GET", "/api/v1/batches/7/class-options", 200,
            """{"data":{"subjects":[$subjects],"faculties":[{"id":9,"name":"Asha"}]}}""")
        val intent = Intent(ApplicationProvider.getApplicationContext(), CreateClassActivity::class.java)
            .putExtra("PARAM_BATCH_ID", 7).putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_NAME", "Physics 10")
            .putExtra("PARAM_BATCH_OWNER_UID", 9).putExtra("PARAM_BATCH_OWNER_NAME", "Asha")
        return Robolectric.buildActivity(CreateClassActivity::class.java, intent).setup().get().also {
            // The class-options GET is the first request of every test.
            awaitRequests(1)
            // the class options' answer (a batch's only subject comes picked)
            repeat(400) { _ -> if (it.presenter.faculties.isEmpty()) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() } }
        }
    }

    /**
     * Taps the day views by id, in the order given.
     */
    private fun pickDays(activity: CreateClassActivity, vararg dayViews: Int) {
        val days = activity.findViewById<RecyclerView>(R.id.days_list)!!
        for (day in dayViews) {
            activity.findViewById<View>(day)!!.performClick()
            days.measure(0, 0); days.layout(0, 0, 1000, 2000) // a frame between taps binds the new day
        }
    }

    /**
     * Idles the looper so the snackbar shows, then reads its text from the Material library's
     * snackbar text view.
     */
    private fun errorShown(activity: CreateClassActivity): String {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!.text.toString()
    }

    @Test
    fun noDayOrNoSubjectIsRefusedAndNothingIsSent() {
        // No subjects, so once a day is picked, the missing subject is the only error left.
        val activity = open("")
        activity.findViewById<View>(R.id.done_btn)!!.performClick()
        assertEquals(activity.getString(R.string.select_atleast_one_day_for_class), errorShown(activity))

        pickDays(activity, R.id.day2_t_v)
        activity.findViewById<View>(R.id.done_btn)!!.performClick()
        assertEquals(activity.getString(R.string.select_subject), errorShown(activity))
        // Only the class-options GET was sent; both refusals sent nothing.
        assertEquals(1, backend.requests().size)
    }

    @Test
    fun theChosenWeekdaysAndTimingsAreScheduled() {
        // A single subject, id 3.
        val activity = open("""{"id":3,"name":"Physics"}""")
        pickDays(activity, R.id.day2_t_v, R.id.day4_t_v)
        activity.findViewById<View>(R.id.done_btn)!!.performClick()
        // The second request is the schedule POST.
        awaitRequests(2)
        // Polls until the screen finishes after the POST's answer.
        repeat(400) { if (!activity.isFinishing) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() } }

        val post = backend.requests()[1]
        assertEquals("POST /api/v1/batches/7/classes", "${post.method()} ${post.path()}")
        val body = JsonParser.parseString(post.body()).asJsonObject
        assertEquals(3, body["subjectId"].asInt)
        assertEquals(9, body["facultyId"].asInt)
        val timings = body["timings"].asJsonArray.map { it.asJsonObject }
        // Tapping day2_t_v and day4_t_v gives days 1 and 3; the list is sorted first because the
        // order in the body isn't checked.
        assertEquals(listOf(1, 3), timings.map { it["day"].asInt }.sorted())
        // Both timings share one start, 15:00:00, since neither day's timing was edited.
        assertEquals(listOf("15:00:00"), timings.map { it["start"].asString }.distinct())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
