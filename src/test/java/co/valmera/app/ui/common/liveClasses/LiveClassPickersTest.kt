/*
 * Drives the two pickers a live-class form launches, against a local Backend with user 42 stored
 * as a tutor. CourseListLiveActivity receives the class's own course and loads the course list
 * around it. GlobalFolderActivity loads folders for the given course ids one level at a time,
 * adding a fragment for each folder opened, and returns the folder picked. Each test scripts the
 * GETs, waits on fragments and adapters, lays lists out to reach view holders, then reads the
 * result code and intent.
 */
package co.valmera.app.ui.common.liveClasses

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity
import co.valmera.app.waitFor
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
import utils.AppConstants

/** The pickers a live class opens: its courses and the folder its recording goes to. */
@RunWith(RobolectricTestRunner::class)
class LiveClassPickersTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    private val sessions = "/api/v1/orgs/1/live-sessions"

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Binds the shared waitFor helper to this test's backend.
     */
    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    /**
     * measure(0, 0) passes UNSPECIFIED specs. The 1000×2000 layout then gives the list room to
     * bind view holders for the rows read below.
     */
    private fun RecyclerView.laidOut(): RecyclerView = apply { measure(0, 0); layout(0, 0, 1000, 2000) }

    @Test
    fun picksASecondCourseBesideTheClassesOwn() {
        // Three courses, of which the backend marks only 57 as selected.
        backend.answer("GET", "$sessions/courses", 200, """{"data":{"list":[{"id":57,"name":"Physics","subscribers":20,"isSelected":1},
            {"id":58,"name":"Chemistry","subscribers":12,"isSelected":0},{"id":59,"name":"Biology","subscribers":9,"isSelected":0}]}}""")
        val own = LiveCourseModel().apply { courseId = 57; name = "Physics"; isSelected = 1 }
        // The class's own course goes in both as PARAM_ENTITY_ID and inside the passed list. The
        // request's selectedIds comes out as "57".
        val intent = Intent(app, CourseListLiveActivity::class.java).putExtra("PARAM_ENTITY_ID", 57)
            .putParcelableArrayListExtra("PARAM_COURSE_LIST", arrayListOf(own))
        val activity = Robolectric.buildActivity(CourseListLiveActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.f)!!
        waitFor { list.adapter!!.itemCount == 3 }
        assertEquals("57", backend.requests().first().query("selectedIds"))
        list.laidOut()
        val own57 = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.cbCourse)!!
        // The class's own course is shown with a disabled checkbox, so it cannot be unticked.
        assertEquals(false, own57.isEnabled)
        // Ticking row 1 adds Chemistry (58) next to the class's own course.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.cbCourse)!!.performClick()
        activity.findViewById<View>(R.id.c)!!.performClick()
        val result = shadowOf(activity).resultIntent.getParcelableArrayListExtra<LiveCourseModel>("PARAM_COURSE_LIST")!!
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Compared as a set, so the order of the returned list is not pinned.
        assertEquals(setOf(57, 58), result.map { it.courseId }.toSet())
    }

    @Test
    fun opensASubFolderAndReturnsTheOnePicked() {
        // One top-level folder that has subfolders, so its row offers an open button.
        backend.answer("GET", "$sessions/folders", 200, """{"data":{"folderCount":1,
            "folderDetailsResult":[{"folderId":5,"folderName":"Term 1","hasSubFolders":1}]}}""")
        val intent = Intent(app, GlobalFolderActivity::class.java).putExtra("param_course_ids", arrayListOf(57, 58))
        val activity = Robolectric.buildActivity(GlobalFolderActivity::class.java, intent).setup().get()
        // The first level is a fragment that sends the first GET, so both must exist before either
        // is read.
        waitFor { backend.requests().isNotEmpty() && activity.supportFragmentManager.fragments.isNotEmpty() }
        // Course ids are sent as one comma-joined query value, and the top level asks with
        // parentFolderId 0.
        assertEquals("57,58", backend.requests()[0].query("courseIds"))
        assertEquals("0", backend.requests()[0].query("parentFolderId"))
        val top = activity.supportFragmentManager.fragments.last().requireView().findViewById<RecyclerView>(R.id.rvFolders)!!
        waitFor { top.adapter!!.itemCount == 1 }
        // Scripted before the open click, so the second GET, for folder 5, returns two subfolders.
        backend.answer("GET", "$sessions/folders", 200, """{"data":{"folderCount":2,"folderDetailsResult":[
            {"folderId":11,"folderName":"Week 1","hasSubFolders":0},{"folderId":12,"folderName":"Week 2","hasSubFolders":0}]}}""")
        top.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivOpenFolder)!!.performClick()
        // Opening a folder adds a second fragment and asks with parentFolderId 5. The last
        // fragment is the new level.
        waitFor { activity.supportFragmentManager.fragments.size == 2 && backend.requests().size >= 2 }
        assertEquals("5", backend.requests()[1].query("parentFolderId"))
        val level = activity.supportFragmentManager.fragments.last().requireView()
        val sub = level.findViewById<RecyclerView>(R.id.rvFolders)!!
        waitFor { sub.adapter!!.itemCount == 2 }
        // Ticking row 1 of the sub level picks Week 2 (id 12). btnSelect on that level returns it
        // under param_parent_folder_id and param_parent_folder_name.
        sub.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cbSelect)!!.performClick()
        level.findViewById<View>(R.id.btnSelect)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(12, shadowOf(activity).resultIntent.getIntExtra("param_parent_folder_id", 0))
        assertEquals("Week 2", shadowOf(activity).resultIntent.getStringExtra("param_parent_folder_name"))
    }

    @Test
    fun aSearchReloadInsertsItsFoldersAndDropsTheEarlierPick() {
        backend.answer("GET", "$sessions/folders", 200, """{"data":{"folderCount":2,"folderDetailsResult":[
            {"folderId":11,"folderName":"Week 1","hasSubFolders":0},{"folderId":12,"folderName":"Week 2","hasSubFolders":0}]}}""")
        val intent = Intent(app, GlobalFolderActivity::class.java).putExtra("param_course_ids", arrayListOf(57))
        val activity = Robolectric.buildActivity(GlobalFolderActivity::class.java, intent).setup().get()
        waitFor { activity.supportFragmentManager.fragments.isNotEmpty() }
        val level = activity.supportFragmentManager.fragments.last().requireView()
        val list = level.findViewById<RecyclerView>(R.id.rvFolders)!!
        waitFor { list.adapter!!.itemCount == 2 }
        // Week 2 (id 12, row 1) is picked before the search runs.
        list.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cbSelect)!!.performClick()
        val inserted = ArrayList<Pair<Int, Int>>()
        // Records insertions only from here on, so the check below sees just the range the search
        // reload inserts.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted.add(positionStart to itemCount) }
        })
        backend.answer("GET", "$sessions/folders", 200, """{"data":{"folderCount":1,"folderDetailsResult":[
            {"folderId":11,"folderName":"Week 1","hasSubFolders":0}]}}""")
        // Setting the search text triggers a reload, and its answer holds only Week 1. The rows
        // are replaced and the new row is inserted as one range at position 0.
        level.findViewById<EditText>(R.id.etSearch)!!.setText("Week 1")
        waitFor { backend.requests().size >= 2 && list.adapter!!.itemCount == 1 }
        assertEquals(listOf(0 to 1), inserted)
        level.findViewById<View>(R.id.btnSelect)!!.performClick()
        // The earlier pick of Week 2 does not survive the reload, so select returns
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
