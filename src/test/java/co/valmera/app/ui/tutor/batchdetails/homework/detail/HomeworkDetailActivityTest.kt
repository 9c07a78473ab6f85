/*
 * A Robolectric test opens the homework detail activity with the ids the batch screen passes,
 * against a stub backend that answers the detail, the students list and the delete. It waits for
 * the detail to load, picks delete from the menu, confirms in the dialog and then waits for the
 * activity to finish. Finally it checks that exactly one DELETE was sent.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail

import android.content.Intent
import android.os.Looper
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import utils.AppConstants

/**
 * A tutor opens a homework (as the batch's homework tab opens it) and deletes it after
 * confirming. The students' list answers empty, so the screen asks for no further page (a list
 * that always answers rows would be paged without end).
 */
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
        // The detail carries id 5, the same id used by the students and delete paths and passed as
        // PARAM_HOMEWORK_ID.
        backend.answer("GET", "/api/v1/assignments/5", 200, """{"data":{"id":5,"topic":"Fractions","tutorName":"Asha","status":"Active","submissionDate":-1}}""")
        backend.answer("GET", "/api/v1/assignments/5/students", 200, """{"data":{"totalStudents":0,"students":[]}}""")
        backend.answer("DELETE", "/api/v1/assignments/5", 200, """{"message":"deleted"}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Idles before each check, so work already posted counts at once. It gives up after 200 tries
     * of 25 ms, about five seconds, and throws with every recorded request.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met; requests: " + backend.requests())
    }

    @Test
    fun aConfirmedDeleteRemovesTheHomeworkAndCloses() {
        val intent = Intent(app, HomeworkDetailActivity::class.java)
            .putExtra("PARAM_HOMEWORK_ID", 5).putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_ID", 7)
        val activity = Robolectric.buildActivity(HomeworkDetailActivity::class.java, intent).setup().get()
        // A non-null assignmentDetail is taken as the sign that the detail answer was parsed, so
        // the delete menu item can act on it.
        idleUntil { activity.assignmentDetail != null }

        shadowOf(activity).clickMenuItem(R.id.option_delete)
        // The confirm dialog can appear only after main-looper work, so the test waits until the
        // latest dialog has its positive button.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.btn_positive) != null }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_positive)!!.performClick()

        idleUntil { activity.isFinishing }
        // Counting makes sure the confirm sent exactly one DELETE, not zero and not a repeat.
        assertEquals(1, backend.requests().count { it.method() == "DELETE" && it.path() == "/api/v1/assignments/5" })
    }
}
