/*
 * Robolectric tests open the batch calendar activity against a stub HTTP backend and check the
 * requests it sends and the screens it starts. Each test gets a fresh backend whose answers are
 * all registered in start(), before any activity is built. open() builds the activity with the
 * batch extras, waits for the first GET, then waits for the two stubbed rows to appear. The tests
 * then click through the day strip, the row options sheet and its confirm dialog, or the add
 * button, polling the backend's request log until the expected call shows up.
 */
package co.valmera.app.ui.tutor.batchTimings.batchTimingsWithCalender

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import bottomsheet.BottomSheetHelper
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.tutor.createclass.CreateClassActivity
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A batch's class calendar, opened the way the batch screen opens it: the day picked in
 * the strip is asked for and its classes listed, a class is removed through its options, and
 * adding a class preselects the weekday of the picked date.
 */
@RunWith(RobolectricTestRunner::class)
class BatchTimingsWithCalenderTest {
    /**
     * Created anew in start() and shut in stop(), so no recorded requests or answers carry over
     * between tests.
     */
    private lateinit var backend: Backend
    /**
     * The expected date strings are built with this pattern from the clock at the moment of each
     * assertion, then compared with the date query and the date extra.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    @Before
    fun start() {
        backend = Backend().start()
        // The base URL has to point at the stub before the activity is built, so every request it
        // makes reaches this backend.
        AppConfig.setBaseUrl(backend.url())
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.setAccessToken("token-1")
        // This one answer serves every GET on the path whatever its date query, so today's and
        // tomorrow's requests both get the same two classes. That is why the first test still
        // expects two rows, with Maths second.
        backend.answer("GET", "/api/v1/batches/7/classes", 200,
            """{"data":{"list":[{"id":12,"classId":55,"subjectName":"Physics","facultyName":"Asha","start":"10:00","end":"11:00"},
               {"id":13,"classId":56,"subjectName":"Maths","facultyName":"Ravi","start":"12:00","end":"13:00"}]}}""")
        // The DELETE path carries classId 55 of the first row, not its id 12; the removal test
        // asserts exactly this path.
        backend.answer("DELETE", "/api/v1/batches/7/classes/55", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * This runs only tasks already posted to the main looper; replies from the backend arrive on
     * other threads, so the waits below pair it with sleeps.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 400 times with 25 ms sleeps, about ten seconds, idling and then counting the
     * recorded requests with that method. Once the count is reached it idles once more so the
     * reply's callbacks run. If the count is never reached it returns silently and the next
     * assertion fails.
     */
    private fun awaitRequests(method: String, count: Int) {
        repeat(400) {
            idle()
            if (backend.requests().count { it.method() == method } >= count) { idle(); return }
            Thread.sleep(25)
        }
    }

    /**
     * Measures with 0 specs (UNSPECIFIED), then lays out in a 1000x2000 box so the RecyclerView
     * binds child views; getChildAt gives null before this.
     */
    private fun RecyclerView.laidOut(): RecyclerView = apply { measure(0, 0); layout(0, 0, 1000, 2000) }

    private fun open(): BatchTimingsWithCalender {
        val intent = Intent(ApplicationProvider.getApplicationContext(), BatchTimingsWithCalender::class.java)
            .putExtra("PARAM_BATCH_ID", 7).putExtra("PARAM_BATCH_CREATED_DATE", "2026-01-01T00:00:00.000Z")
            .putExtra("PARAM_BATCH_OWNER_NAME", "Asha").putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_OWNER_ID", 42)
        val activity = Robolectric.buildActivity(BatchTimingsWithCalender::class.java, intent).setup().get()
        // Waits for the day's list request; the loop below then waits for its answer to fill the
        // adapter.
        awaitRequests("GET", 1)
        // the day's classes come with the answer, after the request
        repeat(400) { if (activity.findViewById<RecyclerView>(R.id.timings_recycler)!!.adapter?.itemCount != 2) { Thread.sleep(25); idle() } }
        return activity
    }

    @Test
    fun theDayPickedInTheStripIsListed() {
        val activity = open()
        assertEquals(day.format(Calendar.getInstance().time), backend.requests()[0].query("date"))

        val strip = activity.findViewById<RecyclerView>(R.id.calendar_recycler)!!.laidOut()
        // The test expects the strip's second laid-out child to be tomorrow, so this click must
        // cause a second GET with tomorrow's date.
        strip.getChildAt(1).performClick()
        awaitRequests("GET", 2)
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        assertEquals(day.format(tomorrow.time), backend.requests().last().query("date"))

        val list = activity.findViewById<RecyclerView>(R.id.timings_recycler)!!.laidOut()
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Maths", list.getChildAt(1).findViewById<TextView>(R.id.tv_subject_name)!!.text.toString())
    }

    @Test
    fun aClassIsRemovedThroughItsOptions() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.timings_recycler)!!.laidOut()
        // Tapping row 0 is expected to show the options bottom sheet, which is then found by its
        // tag.
        list.getChildAt(0).findViewById<View>(R.id.item_container)!!.performClick()
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(BottomSheetHelper.TAG) as BottomSheetHelper.OptionsSheet
        // The option at index 1 is expected to be removal, which opens a confirm dialog rather
        // than deleting at once.
        sheet.dialog!!.findViewById<RecyclerView>(R.id.rvBottomSheetOptions)!!.laidOut().getChildAt(1).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!.performClick()
        awaitRequests("DELETE", 1)

        assertEquals("/api/v1/batches/7/classes/55", backend.requests().first { it.method() == "DELETE" }.path())
    }

    @Test
    fun addingAClassPreselectsTheWeekdayOfThePickedDate() {
        val activity = open()
        activity.findViewById<View>(R.id.add_class_button)!!.performClick()
        idle()

        // nextStartedActivity pops the recorded intent, so this reads the start caused by the add
        // click.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CreateClassActivity::class.java.name, started.component!!.className)
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives an index into
        // names; on a Wednesday, 4 becomes 3, and names[3] is the wednesday string.
        val weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        val names = listOf(R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday).map { activity.getString(it) }
        assertEquals(weekday, started.getIntExtra("PARAM_DAY_SELECTED", -1))
        assertEquals(names[weekday], started.getStringExtra("PARAM_DAY_SELECTED_STR"))
        assertEquals(day.format(Calendar.getInstance().time), started.getStringExtra("PARAM_DATE_SELECTED"))
    }
}
