/*
 * Opens one student's homework submission as a tutor, with the submission detail and the review
 * PUT stubbed in setup. open() waits until the activity's status reads "submitted" before touching
 * the screen. One test marks the submission approved with remarks and checks the review body. The
 * other submits with nothing changed and checks that no review request reaches the stub.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants

/** A tutor checks one student's submission and approves it. */
@RunWith(RobolectricTestRunner::class)
class StudentHwActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    private val review = "/api/v1/assignments/5/students/11/review"

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
        }
        // The server sends the status as "Submitted", while open() waits for the lower-case
        // "submitted" on the activity.
        backend.answer("GET", "/api/v1/assignments/5/students/11", 200,
            """{"data":{"studentName":"Ravi","status":"Submitted","statusColor":"#B6F0FF","statusValueToShow":"Submitted","tutorRemarks":"",
               "submissionDate":1000,"submittedOn":900,"answers":[{"id":3,"url":"https://files.example/a.jpg","fileName":"a.jpg"}]}}""")
        backend.answer("PUT", review, 200, """{"message":"saved"}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    private fun open(): StudentHwActivity {
        val intent = Intent(app, StudentHwActivity::class.java)
            .putExtra("PARAM_HW_ID", 5).putExtra("PARAM_BATCH_ID", 7).putExtra("PARAM_STUDENT_HW_ID", 11)
        val activity = Robolectric.buildActivity(StudentHwActivity::class.java, intent).setup().get()
        // Waiting for the loaded status keeps the clicks from running before the submission detail
        // has arrived.
        idleUntil { activity.status == "submitted" }
        return activity
    }

    @Test
    fun approvingASubmissionSendsTheReview() {
        val activity = open()
        activity.findViewById<android.view.View>(co.valmera.app.R.id.tv_approved)!!.performClick()
        activity.findViewById<android.widget.EditText>(co.valmera.app.R.id.et_remarks)!!.setText("Well done")
        activity.findViewById<android.view.View>(co.valmera.app.R.id.btn_submit)!!.performClick()

        idleUntil { backend.requests().any { it.path() == review } }
        val sent = backend.requests().first { it.path() == review }.body()
        // The raw body is passed as the failure message, so a mismatch shows what was sent. These
        // are substring checks, so other fields and key order are not checked.
        assertTrue(sent, sent.contains("\"status\":\"approved\""))
        assertTrue(sent, sent.contains("\"remarks\":\"Well done\""))
        idleUntil { activity.isFinishing }
    }

    @Test
    fun anUnchangedReviewIsNotSent() {
        val activity = open()
        activity.findViewById<android.view.View>(co.valmera.app.R.id.btn_submit)!!.performClick()
        // Idle, sleep 200 ms so that a request started off the main thread has time to reach the
        // stub, then idle again. The absence check below is only as strong as this wait.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(backend.requests().none { it.path() == review })
    }
}
