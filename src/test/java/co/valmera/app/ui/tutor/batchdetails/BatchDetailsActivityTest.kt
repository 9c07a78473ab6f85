/*
 * Robolectric tests open the batch details activity against a stub backend, signed in as the tutor
 * who owns the batch. The endpoints for tabs, announcements and homework are answered in start().
 * open() registers the batch answer, so each test can choose premium status or a different body,
 * then waits for the view pager to get an adapter. showTab() selects a page by title, takes the
 * RecyclerView from that page's fragment and waits for its single stubbed row. Each later step
 * reads started intents off the activity's shadow in the order they were started.
 */
package co.valmera.app.ui.tutor.batchdetails

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity
import co.valmera.app.ui.tutor.batchdetails.homework.createupdate.create.AddHomeworkActivity
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsFragment
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsFragment2
import co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity
import co.valmera.app.waitFor
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants

/**
 * A tutor opens a batch: the batch, then its tab order, build the tabs; the announcements
 * and homework pages list the batch's items and open them; the students page shows its active and
 * inactive lists; a test opens its performance and editor. An owner whose premium ended opens
 * nothing.
 */
@RunWith(RobolectricTestRunner::class)
class BatchDetailsActivityTest {
    private lateinit var backend: Backend
    /**
     * The application context, whose preference store holds the sign-in state that start() writes
     * before each test.
     */
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    /**
     * ownerId 10 equals the user id saved in start(), so the signed-in tutor is the owner; premium
     * becomes ownerPremiumStatus, which the last test sets to 0.
     */
    private fun batchJson(premium: Int) = """{"data":{"batchId":7,"batchCode":"B7","name":"Physics XI","ownerId":10,"ownerPremiumStatus":$premium,
        "batchSettings":{"studentManagementPermission":1}}}"""

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Marks the session as a logged-in tutor with user id 10, matching the batch's ownerId.
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
            saveUserId(10)
        }
        // The tabs list comes back empty, yet the first test expects eight named tabs, in a fixed
        // order.
        backend.answer("GET", "/api/v1/batches/B7/tabs", 200, """{"data":{"tabs":[]}}""")
        // Announcements and tabs are addressed by batch code B7, while assignments use the numeric
        // id 7; both come from the intent extras passed in open().
        backend.answer("GET", "/api/v1/batches/B7/announcements", 200,
            """{"data":{"annoucements":[{"id":31,"description":"Test on Friday","tutorName":"Asha"}]}}""")
        // totalStudentsInBatch 12 is the number the owner's add button later passes as
        // PARAM_TOTAL_STU.
        backend.answer("GET", "/api/v1/batches/7/assignments", 200,
            """{"data":{"homework":[{"id":55,"topic":"Vectors","statusToShow":"Open"}],"totalStudentsInBatch":12}}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Hands polling to the shared waitFor together with this test's backend.
     */
    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    /**
     * The batch answer is registered here, not in start(), so a test can pass its own body; the
     * tests test drops batchSettings.
     */
    private fun open(premium: Int, json: String = batchJson(premium)): BatchDetailsActivity {
        backend.answer("GET", "/api/v1/batches/B7", 200, json)
        val intent = Intent(app, BatchDetailsActivity::class.java).putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_ID", 7)
        val activity = Robolectric.buildActivity(BatchDetailsActivity::class.java, intent).setup().get()
        // An adapter on the view pager is taken as the sign that the batch answer has been
        // applied.
        idleUntil { activity.findViewById<ViewPager>(R.id.view_pager)?.adapter != null }
        return activity
    }

    private fun showTab(activity: BatchDetailsActivity, title: String): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)!!
        // first throws NoSuchElementException if no page has that title.
        val position = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == title }
        pager.currentItem = position
        shadowOf(Looper.getMainLooper()).idle()
        // requireView throws if the fragment has no view yet, which is why the looper is idled
        // after switching pages.
        val list = (pager.adapter as adapters.HomePagerAdapter).getItem(position).requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        // Each stubbed list holds exactly one item, so a count of 1 means its answer arrived.
        idleUntil { list.adapter!!.itemCount == 1 }
        // Layout makes view holders exist, so findViewHolderForAdapterPosition(0) is not null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list
    }

    @Test
    fun theBatchOpensOnItsTabsAndItsPagesOpenTheirItems() {
        val activity = open(premium = 1)
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)!!
        // The batch request must be the very first one, and it carries the numeric id as a batchId
        // query.
        assertEquals("GET /api/v1/batches/B7", backend.requests()[0].let { "${it.method()} ${it.path()}" })
        assertEquals("7", backend.requests()[0].query("batchId"))
        val titles = (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
        assertEquals(listOf("Overview", "Students", "Attendance", "Homework", "Announcements", "Tests", "Study Material", "Live"), titles)

        showTab(activity, "Announcements").findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Each nextStartedActivity call pops one intent, so later reads see only the starts that
        // followed.
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(AnnouncementPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals("B7", preview.getStringExtra("PARAM_BATCH_CODE"))

        showTab(activity, "Homework").findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val homework = shadowOf(activity).nextStartedActivity
        assertEquals(HomeworkDetailActivity::class.java.name, homework.component!!.className)
        assertEquals(55, homework.getIntExtra("PARAM_HOMEWORK_ID", 0))
        assertEquals(7, homework.getIntExtra("PARAM_BATCH_ID", 0))

        // The owner's add button on the homework page gives homework; the overview opens the timetable.
        val fab = activity.findViewById<android.view.View>(R.id.fab_batch_details)!!
        assertEquals(android.view.View.VISIBLE, fab.visibility)
        fab.performClick()
        val add = shadowOf(activity).nextStartedActivity
        assertEquals(AddHomeworkActivity::class.java.name, add.component!!.className)
        // 12 is the totalStudentsInBatch from the homework answer, passed on by the add button.
        assertEquals(12, add.getIntExtra("PARAM_TOTAL_STU", 0))
        // Page 0 is Overview, which holds the timings button.
        pager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.btn_timings)!!.performClick()
        assertEquals(BatchTimingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theStudentsTabShowsItsActiveAndInactiveLists() {
        // One answer serves both the active and the inactive request, so each list gets two rows
        // and both counts read 2.
        backend.answer("GET", "/api/v1/batches/B7/students", 200,
            """{"data":{"students":[{"id":41,"studentId":401,"name":"Ravi"},{"id":42,"studentId":402,"name":"Meena"}],"studentsCount":2,
            "activeStudentsCount":2,"inactiveStudentsCount":2}}""")
        val activity = open(premium = 1)
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)!!
        val position = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == "Students" }
        pager.currentItem = position
        shadowOf(Looper.getMainLooper()).idle()
        val students = (pager.adapter as adapters.HomePagerAdapter).getItem(position) as BatchStudentsFragment
        // each list loads its students when its tab is shown; the tabs count them
        fun rows(page: Int) = (students.pagerAdapter.getItem(page) as BatchStudentsFragment2).view
            ?.findViewById<RecyclerView>(R.id.rv_students)?.adapter?.itemCount
        // rows(0) is null until the inner page has a view; comparing it with 2 waits through that.
        idleUntil { rows(0) == 2 }
        // Switching the inner pager to page 1 makes the inactive list send its own request.
        students.binding.viewPager.currentItem = 1
        idleUntil { rows(1) == 2 }
        // The active list loads first with isActive 1, then the inactive one with 0.
        assertEquals(listOf("1", "0"), backend.requests().filter { it.path() == "/api/v1/batches/B7/students" }.map { it.query("isActive") })
        val tabs = students.binding.tabLayout
        // Tab titles use activeStudentsCount and inactiveStudentsCount from the answer, not the
        // length of the list.
        assertEquals(listOf("ACTIVE (2)", "INACTIVE (2)"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun aTestOfTheOwnersBatchOpensItsPerformanceAndEditor() {
        // testCategory Ongoing is what makes the started intent carry param_is_ongoing true.
        backend.answer("GET", "/api/v1/batches/B7/tests", 200, """{"data":{"tests":[{"batchTestId":31,"testType":2,"testName":"Unit test 1",
            "testCategory":"Ongoing","startTime":"2027-01-10T04:30:00.000Z"}]}}""")
        backend.answer("GET", "/api/v1/batch-tests/31/stats", 200, """{"data":{"appearedStudents":0,"totalStudents":1,"maxMarks":20,
            "students":[{"studentId":11,"name":"Asha","isPresent":1}]}}""")
        val activity = open(premium = 1, json = """{"data":{"batchId":7,"batchCode":"B7","name":"Physics XI","ownerId":10,"ownerPremiumStatus":1}}""")
        showTab(activity, "Tests").findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(true, opened.getBooleanExtra("param_is_ongoing", false))
        // The recorded intent is replayed into a real TestPerformanceActivity, which requests the
        // stubbed stats for batch test 31.
        val performance = Robolectric.buildActivity(TestPerformanceActivity::class.java, opened).setup().get()
        // Stopping on either the loaded stats or finishing means a failed load shows up in
        // assertFalse rather than as a timeout.
        idleUntil { performance.batchStats != null || performance.isFinishing }
        assertFalse(performance.isFinishing)
        shadowOf(performance).clickMenuItem(R.id.option_edit)
        assertEquals(UpdateTestActivity::class.java.name, shadowOf(performance).nextStartedActivity.component!!.className)
    }

    @Test
    fun anOwnerWhosePremiumEndedOpensNothing() {
        val activity = open(premium = 0)
        showTab(activity, "Announcements").findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A null next intent means the row click started nothing for an owner whose premium status
        // is 0.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
