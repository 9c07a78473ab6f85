/*
 * Tests a batch's weekday timetable as its owner sees it, against a stub backend that serves the
 * timings and accepts a removal. The screen opens on today's weekday tab and asks the server for
 * that day. The test finds the tab's fragment, checks its single class row, opens the row's
 * options sheet, removes the class and confirms. It then checks the DELETE path.
 */
package co.valmera.app.ui.tutor.batchTimings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import adapters.HomePagerAdapter
import bottomsheet.BottomSheetHelper
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import com.google.android.material.tabs.TabLayout
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import utils.AppConstants
import java.util.Calendar

/**
 * A batch's timetable by weekday, opened the way the batch screen opens it for the
 * batch's owner: today's tab lists the classes the server has for today's weekday, and removing
 * one through its options sends the removal.
 */
@RunWith(RobolectricTestRunner::class)
class BatchTimingActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // User id 42 equals the owner id and uid passed in the intent below, so the screen opens
        // for the batch's owner.
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.run {
            setAccessToken("token-1")
            saveUserId(42)
            setUserType(AppConstants.UserType.TUTOR.value)
        }
        // One class with timing id 12 and classId 55; the removal path uses 12.
        backend.answer("GET", "/api/v1/batches/7/timings", 200,
            """{"data":{"subjects":[{"id":12,"classId":55,"subjectName":"Physics","facultyName":"Asha","start":"10:00:00","end":"11:00:00"}]}}""")
        backend.answer("DELETE", "/api/v1/batches/7/timings/12", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Runs every task queued on the main looper, so posted answers and clicks take effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles and polls the request log, up to 400 times at 25 ms, until count requests of that
     * method have arrived, then idles once more so the answer's callbacks run. If the count is
     * never reached it returns quietly, and the assertions that follow fail instead.
     */
    private fun awaitRequests(method: String, count: Int) {
        repeat(400) {
            idle()
            if (backend.requests().count { it.method() == method } >= count) { idle(); return }
            Thread.sleep(25)
        }
    }

    /**
     * Measuring and laying out at 1000 by 2000 creates the child rows that getChildAt reads.
     */
    private fun RecyclerView.laidOut(): RecyclerView = apply { measure(0, 0); layout(0, 0, 1000, 2000) }

    @Test
    fun todaysTabListsTheDaysClassesAndTheOwnerRemovesOne() {
        // Batch id 7 in these extras matches the timings paths queued in start.
        val intent = Intent(ApplicationProvider.getApplicationContext(), BatchTimingActivity::class.java)
            .putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_NAME", "Physics 10")
            .putExtra("PARAM_COURSE_ID", 5).putExtra("PARAM_BATCH_ID", 7)
            .putExtra("PARAM_BATCH_OWNER_ID", 42).putExtra("PARAM_BATCH_OWNER_UID", 42)
            .putExtra("PARAM_BATCH_OWNER_NAME", "Asha").putExtra("PARAM_HAS_EDIT_PERM", 1)
        val activity = Robolectric.buildActivity(BatchTimingActivity::class.java, intent).setup().get()
        awaitRequests("GET", 1)

        // Today's weekday, Sunday 0 to Saturday 6, is the tab shown and the day asked for.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        // The names list follows the same Sunday-first order as today: DAY_OF_WEEK runs from
        // Sunday 1 to Saturday 7, so on a Wednesday today is 3 and names[3] is the Wednesday
        // label.
        val names = listOf(R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday).map { activity.getString(it) }
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        assertEquals(names[today], tabs.getTabAt(tabs.selectedTabPosition)!!.text)
        awaitRequests("GET", 1)
        // Reads the day query parameter of every GET.
        val asked = backend.requests().filter { it.method() == "GET" }.map { it.query("day") }
        // Keeping only entries equal to today and dropping repeats leaves [today] if any GET asked
        // for today; GETs for other days do not affect this check.
        assertEquals(listOf(today.toString()), asked.distinct().filter { it == today.toString() })

        val pager = activity.findViewById<View>(R.id.view_pager)!!
        // Finds the fragment shown for the selected tab by the pager id and the tab position.
        val page = HomePagerAdapter.findFragment(activity.supportFragmentManager, pager.id, tabs.selectedTabPosition) as BatchClassesFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_rv_courses)!!
        repeat(200) { if (list.adapter == null) { Thread.sleep(25); idle() } } // the answer reaches the page
        list.laidOut()
        assertEquals(1, list.adapter!!.itemCount)
        // After layout, the first child is the single Physics row.
        val row = list.getChildAt(0)
        assertEquals("Physics", row.findViewById<TextView>(R.id.tv_subject_name)!!.text.toString())

        // Tapping the row opens an options sheet, found in the page's child fragment manager under
        // BottomSheetHelper.TAG.
        row.findViewById<View>(R.id.item_container)!!.performClick()
        idle()
        val sheet = page.childFragmentManager.findFragmentByTag(BottomSheetHelper.TAG) as BottomSheetHelper.OptionsSheet
        val options = sheet.dialog!!.findViewById<RecyclerView>(R.id.rvBottomSheetOptions)!!.laidOut()
        options.getChildAt(1).performClick() // remove class
        idle()
        // Removal asks for confirmation first; the DELETE is expected only after the positive
        // button is clicked.
        val confirm = ShadowDialog.getLatestDialog()
        assertNotNull(confirm)
        confirm.findViewById<View>(R.id.btn_positive)!!.performClick()
        awaitRequests("DELETE", 1)

        // The path ends in timing id 12, not classId 55.
        val delete = backend.requests().first { it.method() == "DELETE" }
        assertEquals("/api/v1/batches/7/timings/12", delete.path())
    }
}
