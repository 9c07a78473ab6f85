/*
 * Drives the live-class form AgoraLiveClassesActivity for course 57 against a local Backend, with
 * user 42 as a tutor and org-detail flags stored first. start() scripts the prefill GET, and
 * open() waits until the prefilled title reaches the title field, so every form test starts
 * filled. Tests feed picker results back through receiveResult, press submit, and read the
 * slot-check and create bodies the backend recorded. One test follows the started preview into the
 * pre-join screen and on to the room. Others cover the overlap dialog, the suggestions sheet
 * across recreation, and paged inserts in AssigneeAdapter.
 */
package co.valmera.app.ui.common.liveClasses

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.liveClasses.AssigneeData
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity
import co.valmera.app.ui.antmedia.ui.session.activities.SessionPreviewActivity
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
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
import stubs.backend.Backend
import utils.AppConstants

/** Scheduling a live class for courses: courses and folder picked, overlap check, slot suggestions. */
@RunWith(RobolectricTestRunner::class)
class LiveClassesTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    private val sessions = "/api/v1/orgs/1/live-sessions"

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        // Stored before any screen opens, so the values are already in the preference store when
        // the form starts.
        app.preferenceStore.setOrgDetailsJson("""{"mmServiceEnabledOnCourses":1,"isMultipleLiveClassEnabled":1}""")
        // The prefill supplies the title "Physics live" that open() waits for and the create body
        // later echoes.
        backend.answer("GET", "$sessions/prefill", 200,
            """{"data":{"title":"Physics live","maxStudents":20,"isglobalFolderEnabled":1,"maxSessionSpan":28800000}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    /**
     * Waiting on the prefilled title ensures the prefill GET has been applied before the test acts
     * on the form.
     */
    private fun open(): AgoraLiveClassesActivity {
        val intent = AgoraLiveClassesActivity.forCourse(app, "4", "57", 1, "Physics", 1, "course", false)
        val activity = Robolectric.buildActivity(AgoraLiveClassesActivity::class.java, intent).setup().get()
        val title = activity.findViewById<EditText>(R.id.etTitle)!!
        waitFor { title.text.toString() == "Physics live" }
        return activity
    }

    /**
     * Course rows come back already selected. Their subscriber counts are what the "Go live with"
     * figure adds up.
     */
    private fun course(id: Int, name: String, students: Int) = LiveCourseModel().apply {
        courseId = id; this.name = name; subscribers = students; isSelected = 1
    }

    @Test
    fun goesLiveWithTwoCoursesAndARecordingFolder() {
        // An empty sessionList means no clash, so submit goes on to the create POST without a
        // dialog.
        backend.answer("POST", "$sessions/slots/check", 200, """{"data":{"sessionList":[]}}""")
        // The create answer's sessionId 77 reaches the preview as the string "77" in
        // LIVE_SESSION_ID.
        backend.answer("POST", sessions, 200, """{"data":{"sessionId":77,"isLiveClassEliglible":1,"title":"Physics live"}}""")
        val activity = open()

        activity.findViewById<View>(R.id.llCourseList)!!.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CourseListLiveActivity::class.java.name, pick.intent.component!!.className)
        // Names are joined with ", " and subscribers summed: 20 + 12 gives "Go live with 32
        // students".
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            "PARAM_COURSE_LIST", arrayListOf(course(57, "Physics", 20), course(58, "Chemistry", 12))))
        assertEquals("Physics, Chemistry", activity.findViewById<TextView>(R.id.tvCourseNames)!!.text.toString())
        assertEquals("Go live with 32 students", activity.findViewById<TextView>(R.id.tvGoLiveStudents)!!.text.toString())

        // Save-in-folder is chosen before the folder picker is opened. The picker receives the
        // chosen course ids 57 and 58.
        activity.findViewById<View>(R.id.rbSaveInFolder)!!.performClick()
        activity.findViewById<View>(R.id.tvSelectFolder)!!.performClick()
        val folders = shadowOf(activity).nextStartedActivityForResult
        assertEquals(arrayListOf(57, 58), folders.intent.getIntegerArrayListExtra("param_course_ids"))
        shadowOf(activity).receiveResult(folders.intent, Activity.RESULT_OK,
            Intent().putExtra("param_parent_folder_id", 9).putExtra("param_parent_folder_name", "Recordings"))
        assertEquals("Recordings", activity.findViewById<TextView>(R.id.tvSelectFolder)!!.text.toString())
        shadowOf(activity).clearNextStartedActivities() // the pickers above

        activity.findViewById<View>(R.id.btnSubmit)!!.performClick()
        // Submit sends the slot check before the create POST. Waiting for the POST means both
        // bodies are recorded.
        waitFor { backend.requests().any { it.method() == "POST" && it.path() == sessions } }
        val check = JsonParser.parseString(backend.requests().first { it.path() == "$sessions/slots/check" }.body()).asJsonObject
        // Both bodies carry the course ids as a JSON int array in pick order.
        assertEquals("[57,58]", check["courseIds"].toString())
        val sent = JsonParser.parseString(backend.requests().first { it.path() == sessions }.body()).asJsonObject
        assertEquals("Physics live", sent["title"].asString)
        assertEquals("[57,58]", sent["courseIds"].toString())
        // parentFolderId is the folder 9 returned by the folder picker.
        assertEquals(9, sent["parentFolderId"].asInt)
        assertEquals(0, sent["isSchedule"].asInt)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(SessionPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals("77", preview.getStringExtra("LIVE_SESSION_ID"))
        // the tutor who started the class hosts it: the pre-join check hands that on to the room
        assertEquals(true, preview.getBooleanExtra("PARAM_IS_TUTOR", false))
        // A token is stored and camera and microphone are denied before the pre-join screen is
        // built with create() only. The start button still launches the room with PARAM_IS_TUTOR
        // carried over.
        app.preferenceStore.setAccessToken("token-42")
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val preJoin = Robolectric.buildActivity(SessionPreviewActivity::class.java, preview).create().get()
        preJoin.findViewById<View>(R.id.btnStart)!!.performClick()
        val room = shadowOf(preJoin).nextStartedActivity
        assertEquals(LiveSessionActivity::class.java.name, room.component!!.className)
        assertEquals(true, room.getBooleanExtra("PARAM_IS_TUTOR", false))
    }

    @Test
    fun anOverlappingSlotAsksFirstAndSuggestionsAreListed() {
        // A non-empty sessionList reports a clash. Its heading and button texts are what the
        // timing dialog shows.
        backend.answer("POST", "$sessions/slots/check", 200, """{"data":{"headingText":"Classes overlap",
            "leftButtonText":"Change","rightButtonText":"Go ahead","sessionList":[{"title":"Maths live","timeText":"10:00 - 11:00"}]}}""")
        backend.answer("GET", "$sessions/slots/suggestions", 200,
            """{"data":{"suggestionsList":[{"timeText":"11:00 - 12:00"},{"timeText":"14:00 - 15:00"}]}}""")
        // This answer names the id liveSessionId. The test waits only for the POST, not for a
        // preview.
        backend.answer("POST", sessions, 200, """{"data":{"liveSessionId":78,"isLiveClassEliglible":1}}""")
        val activity = open()

        // The suggested-time link asks for suggestions for the form's course 57 and shows them in
        // the SuggestedLiveClassTimeBottomSheet sheet.
        activity.findViewById<View>(R.id.tvSuggestedTime)!!.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("SuggestedLiveClassTimeBottomSheet") != null }
        assertEquals("57", backend.requests().first { it.path() == "$sessions/slots/suggestions" }.query("courseIds"))
        val sheet = activity.supportFragmentManager.findFragmentByTag("SuggestedLiveClassTimeBottomSheet") as SlotSuggestionDialog
        assertEquals(2, sheet.requireView().findViewById<RecyclerView>(R.id.rvSuggestions)!!.adapter!!.itemCount)
        // Dismissed so the submit below acts on the form rather than on the sheet.
        sheet.dismiss()

        activity.findViewById<View>(R.id.btnSubmit)!!.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag(SessionTimingDialogFragment.getTag()) != null }
        // The clash holds the create POST back until the dialog is answered.
        assertEquals(0, backend.requests().count { it.path() == sessions })
        val dialog = activity.supportFragmentManager.findFragmentByTag(SessionTimingDialogFragment.getTag()) as SessionTimingDialogFragment
        assertEquals("Classes overlap", dialog.binding.tvHeading.text.toString())
        // The right button ("Go ahead") continues past the clash and sends the create POST.
        dialog.binding.tvRightButton.performClick()
        waitFor { backend.requests().any { it.method() == "POST" && it.path() == sessions } }
    }

    @Test
    fun aFurtherPageOfAssigneesIsInsertedAfterTheRowsShown() {
        // The adapter is tested on its own, starting with one row.
        val adapter = AssigneeAdapter(arrayListOf(AssigneeData(1, "Asha")), object : AssigneeAdapter.OnAssigneeClickListener {
            override fun onAssigneeSelected(assigneeData: AssigneeData) {}
        })
        val inserted = ArrayList<Pair<Int, Int>>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted.add(positionStart to itemCount) }
        })
        adapter.addAssignees(arrayListOf(AssigneeData(2, "Ravi"), AssigneeData(3, "Mina")))
        // Appending two assignees after the one row raises a single insert range starting at
        // position 1 with count 2.
        assertEquals(listOf(1 to 2), inserted)
    }

    @Test
    fun theSuggestionsSheetIsThereAgainAfterTheActivityIsRecreated() {
        backend.answer("GET", "$sessions/slots/suggestions", 200, """{"data":{"suggestionsList":[{"timeText":"11:00 - 12:00"}]}}""")
        val controller = Robolectric.buildActivity(AgoraLiveClassesActivity::class.java,
            AgoraLiveClassesActivity.forCourse(app, "4", "57", 1, "Physics", 1, "course", false)).setup()
        val activity = controller.get()
        waitFor { activity.findViewById<EditText>(R.id.etTitle)!!.text.toString() == "Physics live" }
        activity.findViewById<View>(R.id.tvSuggestedTime)!!.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("SuggestedLiveClassTimeBottomSheet") != null }

        // recreate() destroys and rebuilds the activity. The sheet is looked up on the new
        // instance's fragment manager, so it has to be restored there, since the test does not
        // open it again.
        controller.recreate()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("SuggestedLiveClassTimeBottomSheet") as SlotSuggestionDialog?)
    }
}
