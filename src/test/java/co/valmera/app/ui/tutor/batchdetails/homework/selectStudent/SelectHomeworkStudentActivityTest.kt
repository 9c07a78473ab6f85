/*
 * Drives the student picker in approve mode against a stub backend, with a tutor login stored so
 * requests carry the token. The first page of students loads during create(), and an empty second
 * page is queued before the activity is started and resumed. The tutor ticks the first row,
 * submits, ticks SMS in the approve sheet and applies. The test then checks the RESULT_OK result
 * and the exact body of the approve PUT. Each test gets its own backend, started in start() and
 * shut down in stop().
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import utils.AppConstants

/**
 * A tutor approves homework submissions in the student picker, opened as the homework's
 * detail screen opens it (approve mode): one student ticked, approved with an SMS, the screen
 * hands back RESULT_OK.
 */
@RunWith(RobolectricTestRunner::class)
class SelectHomeworkStudentActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    private val students = "/api/v1/assignments/5/students"

    @Before
    fun start() {
        backend = Backend().start()
        // Points the app's network layer at this test's stub before any activity is built, so the
        // screen's requests go to the answers registered below.
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
        }
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    @Test
    fun theTickedStudentIsApprovedAndTheResultHandedBack() {
        backend.answer("GET", students, 200, """{"data":{"totalStudents":2,"students":[
            {"studentId":41,"name":"Asha","attachments":1},{"studentId":42,"name":"Ravi","attachments":0}]}}""")
        backend.answer("PUT", "/api/v1/assignments/5/approve", 200, """{"message":"approved"}""")
        val intent = Intent(app, SelectHomeworkStudentActivity::class.java)
            .putExtra("EXTRA_HOMEWORK_ID", 5).putExtra("EXTRA_TOTAL_STUDENTS_COUNT", 2).putExtra("EXTRA_IS_APPROVE", true)
        // Only create() runs at first, so the first page can fill the adapter with two rows before
        // the empty-page answer is registered and the activity is started.
        val controller = Robolectric.buildActivity(SelectHomeworkStudentActivity::class.java, intent).create()
        val list = controller.get().findViewById<RecyclerView>(R.id.recycler_view)!!
        idleUntil { list.adapter?.itemCount == 2 }
        // the next page is empty: paging stops there
        backend.answer("GET", students, 200, """{"data":{"totalStudents":2,"students":[]}}""")
        val activity = controller.start().resume().visible().get()
        // A measure and layout pass makes the RecyclerView bind its view holders; without it
        // findViewHolderForAdapterPosition(0) gives null and the !! throws.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.findViewById<View>(R.id.submit_button)!!.performClick()
        // Idling the main looper runs the submit click's queued work, including showing the
        // approve sheet, before the sheet is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = ShadowDialog.getLatestDialog()
        // Only one row was ticked, so the sheet's approved count reads "1".
        assertEquals("1", sheet.findViewById<TextView>(R.id.tv_approved)!!.text.toString())
        sheet.findViewById<CheckBox>(R.id.cb_send_sms)!!.isChecked = true
        sheet.findViewById<View>(R.id.btn_apply)!!.performClick()

        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val body = JsonParser.parseString(backend.requests().single { it.method() == "PUT" }.body()).asJsonObject
        // Expected body for this trace: only row 0 (Asha, studentId 41) was ticked and nothing was
        // unticked, so isAllSelected is 0, and the ticked SMS box gives sendSMS 1. The whole body
        // is compared as re-serialized JSON, so a change in key order or an extra field fails the
        // test.
        assertEquals("""{"selectedStudents":[41],"unselectedStudents":[],"isAllSelected":0,"sendSMS":1}""", body.toString())
    }
}
