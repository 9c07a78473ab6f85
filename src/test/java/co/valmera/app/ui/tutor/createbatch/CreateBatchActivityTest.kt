/*
 * Builds the create-batch screen as a logged-in tutor. It presses save on an empty form, then on a
 * filled one, and checks the single POST and the screen started after it. The batch code the next
 * screen opens with, CHEM9, appears only in the server's answer, never in the form.
 */
package co.valmera.app.ui.tutor.createbatch

import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants

/**
 * A new batch from the tutor home's add button: the form's batch is made by the server and opens
 * on its own screen; a form without a name sends nothing.
 */
@RunWith(RobolectricTestRunner::class)
class CreateBatchActivityTest {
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
        // The answer to the batch POST, registered before the test builds the screen.
        backend.answer("POST", "/api/v1/batches", 200, """{"data":{"batchId":21,"batchCode":"CHEM9","name":"Chemistry IX"}}""")
    }

    @After
    fun stop() = backend.shutdown()

    @Test
    fun aNewBatchOpensOnItsOwnScreen() {
        val activity = Robolectric.buildActivity(CreateBatchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.btn_save)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With no name typed, save sends nothing.
        assertTrue(backend.requests().isEmpty())

        activity.findViewById<EditText>(R.id.et_batch_name)!!.setText("Chemistry IX")
        activity.findViewById<EditText>(R.id.et_course_name)!!.setText("Science")
        activity.findViewById<android.view.View>(R.id.btn_save)!!.performClick()
        // Each of up to 400 passes idles the main looper and sleeps 25 ms while the screen isn't
        // finishing, giving the request and its answer about ten seconds in all.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) return@repeat
            Thread.sleep(25)
        }
        // single() also confirms that the empty save sent nothing.
        val sent = JsonParser.parseString(backend.requests().single().body()).asJsonObject
        assertEquals("Chemistry IX", sent["name"].asString)
        assertEquals("Science", sent["courseName"].asString)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BatchDetailsActivity::class.java.name, next.component!!.className)
        // The batch code comes from the server's answer.
        assertEquals("CHEM9", next.getStringExtra("PARAM_BATCH_CODE"))
    }
}
