/*
 * Opens the batch editor from settings with a batch coded B7, changes the name and the code,
 * saves, and checks what was sent and what came back. The only answer is registered for a PUT
 * under B7. The returned batch carries the new code, and also a course name found only in that
 * answer. A caller reads back result code 12311 and the parcelable under param_batch_details.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.batch.list.BatchList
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
import stubs.backend.Backend
import utils.AppConstants

/**
 * Editing a batch's info, as the batch screen opens it: the edit is saved under the
 * batch's old code, and the edited batch (its new code) goes back with result 12311.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateBatchActivityTest {
    private lateinit var backend: Backend
    /**
     * The application context, whose preference store sets the login state.
     */
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Logs in as a tutor before the screen is built.
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
        }
        // Registered under the old code B7, not the new code PHY12.
        backend.answer("PUT", "/api/v1/batches/B7", 200, """{"data":{"batchId":7,"batchCode":"PHY12","name":"Physics XII","courseName":"Science"}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    @Test
    fun theEditIsSavedUnderTheOldCodeAndReturned() {
        // No course name is set here, so Science in the result can only come from the server's
        // answer.
        val batch = BatchList().apply { batchId = 7; batchCode = "B7"; name = "Physics XI" }
        val intent = Intent(app, UpdateBatchActivity::class.java).putExtra("param_batch_details", batch).putExtra("OPEN_FROM_SETTINGS", true)
        val activity = Robolectric.buildActivity(UpdateBatchActivity::class.java, intent).setup().get()
        // Lets the screen bind the passed batch before its fields are overwritten.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.et_batch_name)!!.setText("Physics XII")
        activity.findViewById<EditText>(R.id.et_batch_code)!!.setText("PHY12")
        activity.findViewById<android.view.View>(R.id.btn_save)!!.performClick()

        // Waits for the save's answer to finish the screen.
        idleUntil { activity.isFinishing }
        val sent = JsonParser.parseString(backend.requests().single().body()).asJsonObject
        assertEquals("Physics XII", sent["name"].asString)
        assertEquals("PHY12", sent["batchCode"].asString)
        assertEquals(12311, shadowOf(activity).resultCode)
        // The result carries the answer's batch: new code PHY12 and course Science.
        val edited = shadowOf(activity).resultIntent.getParcelableExtra<BatchBaseModel>("param_batch_details")!!
        assertEquals("PHY12", edited.batchCode)
        assertEquals("Science", edited.courseName)
    }
}
