package co.valmera.app.ui.tutor.batchdetails.homework.detail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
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

/** Job 44: a tutor reviews a homework's submissions and narrows them to one status. */
@RunWith(RobolectricTestRunner::class)
class HomeworkDetailActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
        }
        backend.answer("GET", "/api/v1/assignments/5/students", 200,
            """{"data":{"totalStudents":2,"students":[{"id":11,"name":"Ravi","status":"submitted"},{"id":12,"name":"Mira","status":"pending"}]}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met; requests: " + backend.requests())
    }

    private fun open(assignment: String): HomeworkDetailActivity {
        backend.answer("GET", "/api/v1/assignments/5", 200, assignment)
        val intent = Intent(app, HomeworkDetailActivity::class.java)
            .putExtra("PARAM_HOMEWORK_ID", 5).putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_ID", 7)
        val activity = Robolectric.buildActivity(HomeworkDetailActivity::class.java, intent).setup().get()
        idleUntil { activity.assignmentDetail != null && backend.requests().any { it.path() == "/api/v1/assignments/5/students" } }
        return activity
    }

    @Test
    fun applyingAStatusFilterReloadsOnlyThoseSubmissions() {
        val activity = open("""{"data":{"id":5,"topic":"Fractions","tutorName":"Asha","status":"Active","submissionDate":-1,
            "filters":[{"key":"all","value":"All"},{"key":"submitted","value":"Submitted","count":1}]}}""")

        activity.showFilterSheet()
        activity.filterAdapter.setSelectedPosition(1)
        activity.filterBottomSheet.findViewById<Button>(R.id.btn_apply)!!.performClick()

        idleUntil { backend.requests().any { it.path() == "/api/v1/assignments/5/students" && it.query("status") == "submitted" } }
        assertEquals(View.VISIBLE, activity.binding.ivFilterDot.visibility)
        assertEquals("submitted", activity.selectedFilterKey)
    }

    @Test
    fun aPassedDueDateClosesSubmissionUnlessLateSubmissionIsAllowed() {
        val past = System.currentTimeMillis() - 86_400_000L
        val closed = open("""{"data":{"id":5,"topic":"Fractions","submissionDate":$past,"lateSubmission":0}}""")
        assertEquals(View.VISIBLE, closed.binding.tvSubmissionClosed.visibility)

        val late = open("""{"data":{"id":5,"topic":"Fractions","submissionDate":$past,"lateSubmission":1}}""")
        assertEquals(View.GONE, late.binding.tvSubmissionClosed.visibility)
    }
}
