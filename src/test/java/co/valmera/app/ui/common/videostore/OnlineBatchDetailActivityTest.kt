/*
 * Drives the tutor's course detail screen against a local stub backend. Setup points the app's
 * base URL at the stub and stores the tutor user type before any activity is built. The test
 * registers canned answers by method and path, clicks through the screen and reads back the
 * requests the stub recorded. Waits go through the shared waitFor helper, which is also given the
 * stub, so assertions run only once the screen's calls have been made. The flow must run in order:
 * the tabs load, then unpublish is confirmed, then delete is confirmed.
 */
package co.valmera.app.ui.common.videostore

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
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

/** A tutor manages a store course: its tabs, unpublish after confirming, then delete it. */
@RunWith(RobolectricTestRunner::class)
class OnlineBatchDetailActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // The user type is stored before the activity is built, so the screen starts out as a
        // tutor's.
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Local overload so each wait passes only its condition; the stub is supplied here.
     */
    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    /**
     * Presses the positive button of the most recently shown dialog. The !! fails the test at once
     * if that dialog has no such button, for example when the click before it opened no confirm.
     */
    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!.performClick()
    }

    @Test
    fun unpublishesThenDeletesACourse() {
        // The tabs arrive out of order and one has isActive 0. The wait for exactly 2 children and
        // the check that "Videos" comes first show that the inactive tab is left out and the rest
        // are ordered by their order field (Videos 1 before Tests 2).
        backend.answer("GET", "/api/v1/courses/5/tabs", 200, """{"data":{"tabs":[
            {"tabId":2,"label":"Tests","order":2,"isActive":1},{"tabId":1,"label":"Videos","order":1,"isActive":1},
            {"tabId":3,"label":"Chat","order":3,"isActive":0}]}}""")
        backend.answer("PUT", "/api/v1/courses/status", 200, """{"message":"Course unpublished"}""")
        backend.answer("DELETE", "/api/v1/courses/5", 200, """{"message":"Course deleted"}""")
        val intent = Intent(app, OnlineBatchDetailActivity::class.java)
            .putExtra("PARAM_COURSE_ID", 5).putExtra("PARAM_COURSE_NAME", "Physics")
        val activity = Robolectric.buildActivity(OnlineBatchDetailActivity::class.java, intent).setup().get()
        val tabs = activity.findViewById<LinearLayout>(R.id.tabs_container)!!
        waitFor { tabs.childCount == 2 }
        assertEquals("Videos", (tabs.getChildAt(0) as TextView).text.toString())

        activity.findViewById<View>(R.id.btn_unpublish)!!.performClick()
        confirmLatestDialog()
        // The PUT body is parsed as JSON, so the check does not depend on field order or spacing;
        // course 5 with status 0 is the unpublish.
        waitFor { backend.requests().any { it.method() == "PUT" } }
        val body = JsonParser.parseString(backend.requests().first { it.method() == "PUT" }.body()).asJsonObject
        assertEquals(5, body["courseId"].asInt)
        assertEquals(0, body["status"].asInt)

        activity.findViewById<View>(R.id.btn_delete)!!.performClick()
        confirmLatestDialog()
        // The delete ends by finishing the screen. The last recorded request must be the DELETE,
        // and the result handed to the caller must be RESULT_OK.
        waitFor { activity.isFinishing }
        assertEquals("DELETE", backend.requests().last().method())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
